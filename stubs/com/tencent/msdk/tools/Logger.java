// Stand-in for the Tencent sign-in SDK (a sign-in service, not rebuilt): its log.
package com.tencent.msdk.tools;

import android.util.Log;

public class Logger {
    public static void d(String msg) {
        Log.d("WeGame", msg);
    }
}
