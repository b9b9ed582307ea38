/*
 * Robolectric test of WeChat's answer activity. answer packs a response with a transaction tag and
 * error code into the launch intent. An answer tagged as a share becomes an onShareResult for the
 * game, while any other tag goes to the sign-in SDK and produces no share result.
 */
package com.tencent.tmgp.zxnn.android.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;

import org.cocos2dx.plugin.Game;
import org.cocos2dx.plugin.SocialWeiXin;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    private static WXEntryActivity answer(String transaction, int errCode) {
        BaseResp resp = new BaseResp();
        resp.transaction = transaction;
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        // toBundle writes the response in WeChat's extras form, which the activity reads back from
        // its intent.
        resp.toBundle(extras);
        return Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(extras)).setup().get();
    }

    @Test
    public void shareAnswerReachesTheGameAndOtherAnswersTheSignInSdk() throws Exception {
        Game.start();
        // The activity finishes itself once it has passed the answer on.
        assertTrue(answer(SocialWeiXin.weixinsocial, 0).isFinishing());
        // Results are counted from the log, so the n-th result includes every earlier one.
        JSONObject result = Game.awaitResult("onShareResult", 1);
        assertEquals(0, result.optInt("code"));
        answer(SocialWeiXin.weixinsocial, -2); // the user cancelled
        // -2 maps to share code 2 (cancel) in SocialWeiXin.ShareResult.
        assertEquals(2, Game.awaitResult("onShareResult", 2).optInt("code"));

        assertTrue(answer("login", 0).isFinishing());
        Game.await("sign-in SDK", () -> ShadowLog.getLogsForTag("WGPlatform").stream()
                .anyMatch(item -> item.msg.startsWith("handleCallback") && item.msg.contains("(has extras)")));
        // Still two results, because the login answer must add no share result.
        assertEquals(2, Game.results("onShareResult").size());
    }
}
