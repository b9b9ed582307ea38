/*
 * Routes every plug-in POST through one shared asynchronous client, so its settings apply to all
 * requests.
 */
package org.cocos2dx.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * One HTTP client for the plug-ins. The handler answers on the looper of the calling thread.
 */
public class HttpClientUtil {
    /**
     * Created when the class loads and reused for every request.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        client.post(url, params, handler);
    }
}
