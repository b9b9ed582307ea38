/*
 * Callback through which PluginWrapper.postToServer answers login, order and check requests alike.
 */
package org.cocos2dx.plugin;

import org.json.JSONObject;

/** Answer of a server login: ret 0 with the server's JSON when accepted, non-zero otherwise. */
public interface LoginResultListener {
    void loginResult(int ret, String msg, JSONObject json);
}
