/*
 * Copies a string table into loopj request params for a form POST.
 */
package org.cocos2dx.utils;

import com.loopj.android.http.RequestParams;

import java.util.Hashtable;
import java.util.Map;

public class ParamerParseUtil {
    public static RequestParams parseTableToParams(Hashtable<String, String> table) {
        RequestParams params = new RequestParams();
        // Hashtable holds no null keys or values, so every entry has both. The Hashtable defines
        // no iteration order.
        for (Map.Entry<String, String> entry : table.entrySet()) {
            params.put(entry.getKey(), entry.getValue());
        }
        return params;
    }
}
