/*
 * Runs a payment in two server round trips that share static state. startOnPay stores the paying
 * plug-in and the product JSON, asks the server for an order, and on acceptance fills iapInfo and
 * calls the plug-in's pay. After paying, startCheckPay has the server check the order and reports
 * success or failure through the plug-in stored by startOnPay. Every result leaves through
 * onPayResult, which attaches the stored product JSON. startOnPay must therefore run before
 * startCheckPay.
 */
package org.cocos2dx.plugin;

import org.cocos2dx.config.MsgStringConfig;
import org.cocos2dx.config.URLConfig;
import org.json.JSONObject;

import java.util.Hashtable;

/**
 * The pay side of the plug-in layer: orders from the game server, the server's check of a paid
 * order, and pay results to the game.
 */
public class IAPWrapper {
    /** The order the server gave for the payment in progress: order, cpparam, saveValue. */
    public static Hashtable<String, String> iapInfo = new Hashtable<String, String>();
    /** The product being paid, as JSON; it goes to the game with each pay result. */
    public static String iapJson = "";

    /**
     * Set by startOnPay and read by startCheckPay. A second startOnPay before the check replaces
     * it.
     */
    private static InterfaceIAP sPayingPlugin = null;

    /**
     * Asks the server at url for an order for productInfo. An order the server gives goes into
     * iapInfo and plugin pays it; otherwise plugin reports 1.
     */
    public static void startOnPay(Hashtable<String, String> productInfo, final InterfaceIAP plugin, String url,
            Hashtable<String, String> params) {
        sPayingPlugin = plugin;
        // Captured before the request, so every later pay result, including the check's, carries
        // this product.
        iapJson = PlatformWP.hashtableToJsonStr(productInfo);
        PluginWrapper.postToServer(url, params, new LoginResultListener() {
            @Override
            public void loginResult(int ret, String msg, JSONObject json) {
                if (ret == 0) {
                    // Overwrites the three keys of any earlier order. A key missing from the reply
                    // becomes an empty string, as optString gives.
                    iapInfo.put("order", json.optString("order"));
                    iapInfo.put("cpparam", json.optString("cpparam"));
                    iapInfo.put("saveValue", json.optString("saveValue"));
                    plugin.pay();
                } else {
                    // ret 1 means the server refused, so the fixed order-failure text replaces the
                    // server's msg. ret 2 (request failed) keeps the network-error text that
                    // postToServer passed.
                    onPayResult(plugin, 1, ret == 1 ? MsgStringConfig.msgGetOrderFail : msg);
                }
            }
        });
    }

    /** Has the server at path check a paid order; the paying plug-in reports 0 or 1. */
    public static void startCheckPay(String path, Hashtable<String, String> params) {
        // Read on the calling thread when the check starts, so the answer goes to the plug-in that
        // was paying at that moment.
        final InterfaceIAP plugin = sPayingPlugin;
        // Unlike startOnPay, which takes a full url, this path is relative to the chosen
        // environment's server.
        PluginWrapper.postToServer(getServerURLPre() + path, params, new LoginResultListener() {
            @Override
            public void loginResult(int ret, String msg, JSONObject json) {
                if (ret == 0) {
                    onPayResult(plugin, 0, MsgStringConfig.msgPaySuccess);
                } else {
                    // A refusal and a failed request (ret 1 or 2) both count as a failed payment.
                    onPayResult(plugin, 1, MsgStringConfig.msgPayFail);
                }
            }
        });
    }

    /** Hands a pay result to the game: 0 success, 1 fail, 2 cancel, 5 pay screen, 6 submitted. */
    public static void onPayResult(InterfaceIAP plugin, int code, String msg) {
        // The plug-in is named by its simple class name. A null plug-in (no startOnPay yet) throws
        // here.
        PluginWrapper.sendResult("onPayResult", plugin.getClass().getSimpleName(), code, msg, iapJson);
    }

    /** Chooses the server environment, as URLConfig.switchGlobalUrl does. */
    public static void setRunEnv(int env) {
        URLConfig.switchGlobalUrl(env);
    }

    public static String getServerURLPre() {
        return URLConfig.getGlobalUrl();
    }
}
