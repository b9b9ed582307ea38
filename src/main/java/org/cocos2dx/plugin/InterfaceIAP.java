/*
 * Contract for pay plug-ins: developer configuration, starting a payment, the request values, the
 * debug and environment switches, and version strings.
 */
package org.cocos2dx.plugin;

import java.util.Hashtable;

/** A pay plug-in. Results go to the game through IAPWrapper.onPayResult. */
public interface InterfaceIAP {
    void configDeveloperInfo(Hashtable<String, String> devInfo);

    void payForProduct(Hashtable<String, String> info);

    /** Pays the order that IAPWrapper.startOnPay put into IAPWrapper.iapInfo. */
    void pay();

    Hashtable<String, String> getPayRequestParams();

    void setDebugMode(boolean debug);

    String getSDKVersion();

    String getPluginVersion();

    void setRunEnv(int env);
}
