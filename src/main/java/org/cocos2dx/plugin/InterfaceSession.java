/*
 * Contract for login plug-ins: developer and game configuration, login and logout, the request
 * values, the debug and environment switches, and version strings.
 */
package org.cocos2dx.plugin;

import java.util.Hashtable;

/** A login plug-in. Results go to the game through SessionWrapper.onSessionResult. */
public interface InterfaceSession {
    void configDeveloperInfo(Hashtable<String, String> devInfo);

    void configGameInfo(Hashtable<String, String> gameInfo);

    void userLogin();

    void userLogout();

    Hashtable<String, String> getLoginRequestParams();

    void setDebugMode(boolean debug);

    String getSDKVersion();

    String getPluginVersion();

    void setRunEnv(int env);
}
