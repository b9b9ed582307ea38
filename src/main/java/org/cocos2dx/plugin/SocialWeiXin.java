/*
 * Converts WeChat's share answer into a share result for the game's onShareResult.
 */
package org.cocos2dx.plugin;

import org.cocos2dx.config.MsgStringConfig;

/** WeChat share: its answer comes back through wxapi.WXEntryActivity. */
public class SocialWeiXin {
    /** Transaction tag of the share requests; WeChat returns it with the answer. */
    public static final String weixinsocial = "weixinsocial";

    /** Hands WeChat's answer to the game: 0 success, 1 fail, 2 cancel. */
    public static void ShareResult(int errCode) {
        if (errCode == 0) {
            sendResult(0, MsgStringConfig.msgShareSuccess);
        } else if (errCode == -2) { // the user cancelled
            sendResult(2, MsgStringConfig.msgShareCancel);
        } else {
            // Any other non-zero code counts as a failure.
            sendResult(1, MsgStringConfig.msgShareFail);
        }
    }

    private static void sendResult(int code, String msg) {
        // The plug-in name is a fixed string here, since no plug-in instance takes part.
        PluginWrapper.sendResult("onShareResult", "SocialWeiXin", code, msg, null);
    }
}
