/*
 * Fixed message texts that reach the game's script as the msg of a plug-in result, each chosen
 * alongside a result code.
 */
package org.cocos2dx.config;

/**
 * Messages the plug-ins report to the game with their result codes.
 */
public class MsgStringConfig {
    public static final String msgLoginSuccess = "登录成功！";
    public static final String msgLoginCancel = "登录已取消！";
    public static final String msgLoginParamsError = "登录参数错误！";
    /**
     * PluginWrapper.postToServer passes this with code 2 whenever a request fails outright.
     */
    public static final String msgNetworkError = "网络错误！";

    public static final String msgOrdersubmited = "订单已提交！";
    public static final String msgPaySuccess = "支付成功！";
    public static final String msgPayFail = "支付失败！";
    public static final String msgPayCancel = "支付已取消！";
    /**
     * IAPWrapper.startOnPay reports this only when the server refuses an order (ret 1).
     */
    public static final String msgGetOrderFail = "获取订单失败！";

    /**
     * SocialWeiXin.ShareResult picks one of these three from WeChat's error code.
     */
    public static final String msgShareSuccess = "分享成功！";
    public static final String msgShareFail = "分享失败！";
    public static final String msgShareCancel = "分享已取消！";
}
