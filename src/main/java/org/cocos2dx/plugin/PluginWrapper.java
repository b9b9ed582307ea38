/*
 * Connects the plug-ins to the game through static state. init stores the context that PlatformWP
 * reads, and setGLSurfaceView stores the engine view whose thread runs result delivery. sendResult
 * packs a result as JSON and calls a global script function on that thread. postToServer posts a
 * table as form data and narrows every answer to codes 0, 1 or 2 for a LoginResultListener.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.cocos2dx.config.MsgStringConfig;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.utils.HttpClientUtil;
import org.cocos2dx.utils.ParamerParseUtil;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Joins the plug-ins to the game: the activity they work in, and the engine's GL view, on whose
 * thread results are handed to the game's script.
 */
public class PluginWrapper {
    private static final String TAG = "PluginWrapper";
    /**
     * Null until init runs.
     */
    private static Context sContext = null;
    private static GLSurfaceView sGLSurfaceView = null;

    public static void init(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static void setGLSurfaceView(GLSurfaceView view) {
        sGLSurfaceView = view;
    }

    /** Runs r on the engine's GL thread; before the game has given its view, on this thread. */
    public static void runOnGLThread(Runnable r) {
        if (sGLSurfaceView != null) {
            sGLSurfaceView.queueEvent(r);
        } else {
            // Before the view is set, the script function runs synchronously on the caller's
            // thread.
            r.run();
        }
    }

    /**
     * Hands a plug-in's result to the game's script function on the GL thread, as a JSON object
     * with the plug-in, the code, the message and, where given, the product's JSON.
     */
    static void sendResult(final String function, String plugin, int code, String msg, String iapJson) {
        // iapJson goes in as a string, so in the output it appears as an escaped JSON string, not
        // a nested object; code is a JSON number.
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("plugin", plugin);
        result.put("code", code);
        result.put("msg", msg);
        // Session and share results pass null and get no iapJson key, while pay results always
        // carry one.
        if (iapJson != null) {
            result.put("iapJson", iapJson);
        }
        // Built on the calling thread before queueing, so the runnable captures only the finished
        // string.
        final String value = new JSONObject(result).toString();
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(function, value);
            }
        });
    }

    /**
     * Posts params to the game server at url. The answer comes on this thread's looper: 0 and the
     * reply when the server accepts ("ret" 0), 1 and the reply when it refuses, 2 when the request
     * fails. answer may be null.
     */
    static void postToServer(final String url, Hashtable<String, String> params, final LoginResultListener answer) {
        // The handler answers on the looper of the thread that calls this, so tests must idle the
        // main looper for answers to arrive.
        HttpClientUtil.post(url, ParamerParseUtil.parseTableToParams(params), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                Log.d(TAG, url + " answered " + json);
                if (answer != null) {
                    // A reply without "ret" counts as refused (default 1), and any other non-zero
                    // ret, such as 3, also becomes 1. Listeners therefore see only 0, 1 or 2.
                    answer.loginResult(json.optInt("ret", 1) == 0 ? 0 : 1, json.optString("msg"), json);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.w(TAG, url + " failed: " + throwable);
                if (answer != null) {
                    // json is null only in this case (code 2). On code 1 the refusing reply is
                    // still passed.
                    answer.loginResult(2, MsgStringConfig.msgNetworkError, null);
                }
            }
        });
    }
}
