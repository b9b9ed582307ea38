/*
 * Carries out logins against the game server and keeps the resulting session in a static table.
 * startOnLogin with a listener posts the plug-in's values, merges the request and the accepted
 * reply into sessionInfo, and then answers the listener on every outcome. The overload without a
 * listener posts and ignores the answer. onSessionResult sends the final code to the game's
 * onLoginResult.
 */
package org.cocos2dx.plugin;

import android.util.Log;

import org.json.JSONObject;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * The login side of the plug-in layer: the game's info, the session the game server gave, server
 * logins, and login results to the game.
 */
public class SessionWrapper {
    private static final String TAG = "SessionWrapper";

    public static Hashtable<String, String> gameInfo = new Hashtable<String, String>();
    /**
     * Never cleared here. Each accepted login overwrites matching keys, and keys from an earlier
     * login that this one lacks keep their values.
     */
    public static Hashtable<String, String> sessionInfo = new Hashtable<String, String>();

    /**
     * Logs in to the game server at path. When the server accepts, the request's values and the
     * reply's (pid, ticket, sessionId, sessionType...) become the session, and listener gets 0 and
     * the reply; otherwise it gets a non-zero code.
     */
    public static void startOnLogin(InterfaceSession plugin, String path, final Hashtable<String, String> params,
            final LoginResultListener listener) {
        // The listener is not called on this path, so no server answer follows.
        if (params == null) {
            return; // the plug-in has already reported its missing login values
        }
        Log.d(TAG, plugin.getClass().getSimpleName() + " logs in at " + path);
        PluginWrapper.postToServer(IAPWrapper.getServerURLPre() + path, params, new LoginResultListener() {
            @Override
            public void loginResult(int ret, String msg, JSONObject json) {
                if (ret == 0) {
                    // Request values go in first, so the server's reply wins on a shared key.
                    sessionInfo.putAll(params);
                    Iterator<String> keys = json.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Only the envelope fields ret and msg are skipped. Every other reply
                        // field becomes an entry, a nested object as its string form.
                        if (!"ret".equals(key) && !"msg".equals(key)) {
                            sessionInfo.put(key, json.optString(key));
                        }
                    }
                }
                // Called for every outcome. json is null when ret is 2, so the listener must check
                // ret before reading it.
                listener.loginResult(ret, msg, json);
            }
        });
    }

    /** Posts to the game server at path and leaves the session as it is. */
    public static void startOnLogin(InterfaceSession plugin, String path, Hashtable<String, String> params) {
        Log.d(TAG, plugin.getClass().getSimpleName() + " posts " + path);
        // With no listener, the answer is only logged by postToServer, and the game never hears of
        // it.
        PluginWrapper.postToServer(IAPWrapper.getServerURLPre() + path, params, null);
    }

    /** Hands a login result to the game: 0 success, 1 cancelled, 2 error. */
    public static void onSessionResult(InterfaceSession plugin, int code, String msg) {
        // Login results carry no product JSON.
        PluginWrapper.sendResult("onLoginResult", plugin.getClass().getSimpleName(), code, msg, null);
    }
}
