package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.tencent.msdk.api.WGPlatform;
import com.tencent.tmgp.zxnn.android.niuniu;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Hashtable;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private niuniu game;
    private SessionYingyongbao qq;
    private SessionYingWeiXin weixin;

    @Before
    public void startGame() throws Exception {
        // Logs out of the SDK first, so a record left by an earlier test cannot turn the first
        // login into a reuse.
        WGPlatform.WGLogout();
        game = Game.start();
        // Both plug-ins work on the same game activity and its shared preferences.
        qq = new SessionYingyongbao(game);
        weixin = new SessionYingWeiXin(game);
    }

    /** Configures both session plug-ins as the game's script does. */
    private void configure() {
        // Each plug-in is given both app ids from one table.
        Hashtable<String, String> devInfo = Game.table("QQappid", "QQ_APP", "wxAppId", "WX_APP");
        Hashtable<String, String> gameInfo = Game.table("PacketName", game.getPackageName());
        qq.configDeveloperInfo(devInfo);
        qq.configGameInfo(gameInfo);
        weixin.configDeveloperInfo(devInfo);
        weixin.configGameInfo(gameInfo);
    }

    private static long signIns() {
        // Counts calls into the SDK's sign-in by log lines starting with WGLogin. A reused record
        // adds none.
        return ShadowLog.getLogsForTag("WGPlatform").stream().filter(item -> item.msg.startsWith("WGLogin")).count();
    }

    private static void assertResult(JSONObject result, int code, String plugin) {
        assertEquals(code, result.optInt("code"));
        assertEquals(plugin, result.optString("plugin"));
    }

    @Test
    public void qqLoginSignsInThenReusesTheRecord() {
        configure();
        qq.userLogin();
        assertResult(Game.awaitResult("onLoginResult", 1), 0, "SessionYingyongbao");
        assertEquals(1, Game.requests("new/gateway/qq/login").size());
        // sessionType comes from the server's reply and was merged into sessionInfo by
        // SessionWrapper.startOnLogin.
        assertEquals("kp_actoken", SessionWrapper.sessionInfo.get("sessionType"));
        String pid = SessionWrapper.sessionInfo.get("pid");

        qq.userLogin();
        assertResult(Game.awaitResult("onLoginResult", 2), 0, "SessionYingyongbao");
        // The second login reuses the record: still one WGLogin, and the same pid as before.
        assertEquals(1, signIns());
        assertEquals(pid, SessionWrapper.sessionInfo.get("pid"));
    }

    @Test
    public void weixinLoginSignsInThenReusesTheRecord() {
        configure();
        weixin.userLogin();
        assertResult(Game.awaitResult("onLoginResult", 1), 0, "SessionYingyongbao");
        assertEquals("wc_actoken", SessionWrapper.sessionInfo.get("sessionType"));

        weixin.userLogin();
        assertResult(Game.awaitResult("onLoginResult", 2), 0, "SessionYingWeiXin");
        assertEquals(1, signIns());
        // Both logins, the fresh one and the reused one, post to the WeChat gateway.
        assertEquals(2, Game.requests("new/gateway/weixin/login").size());
    }

    @Test
    public void noNetworkGivesErrorWithoutSignIn() {
        configure();
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes PlatformWP.networkReachable false.
        shadowOf(cm).setActiveNetworkInfo(null);
        qq.userLogin();
        weixin.userLogin();
        // Code 2 for both plug-ins, with no WGLogin below, so the network check happens before any
        // sign-in.
        assertResult(Game.awaitResult("onLoginResult", 1), 2, "SessionYingyongbao");
        assertResult(Game.awaitResult("onLoginResult", 2), 2, "SessionYingWeiXin");
        assertEquals(0, signIns());
    }

    @Test
    public void recordTheServerRefusesLeadsToAFreshSignIn() {
        configure();
        qq.userLogin();
        Game.awaitResult("onLoginResult", 1);
        // The following login's stored record is then refused, and the counts below show that a
        // fresh sign-in follows.
        WGPlatform.dropRecordTokens();
        qq.userLogin();
        assertResult(Game.awaitResult("onLoginResult", 2), 0, "SessionYingyongbao");
        assertEquals(2, signIns());
        // Three posts: the first login, the refused record, and the fresh sign-in after it.
        assertEquals(3, Game.requests("new/gateway/qq/login").size());

        // Result numbers and sign-in counts carry on from the QQ half, hence results 3 and 4 and
        // four sign-ins in total.
        WGPlatform.WGLogout();
        weixin.userLogin();
        Game.awaitResult("onLoginResult", 3);
        WGPlatform.dropRecordTokens();
        weixin.userLogin();
        assertResult(Game.awaitResult("onLoginResult", 4), 0, "SessionYingyongbao");
        assertEquals(4, signIns());
    }

    @Test
    public void signInFailureFlagGivesCancelOrError() {
        configure();
        WGPlatform.answerNextLogin(1001); // QQ: the user cancelled
        qq.userLogin();
        assertResult(Game.awaitResult("onLoginResult", 1), 1, "SessionYingyongbao");
        WGPlatform.answerNextLogin(2000); // WeChat is not installed
        weixin.userLogin();
        // The WeChat failure comes back as code 2 (error), in contrast to QQ's cancel code 1
        // above.
        assertResult(Game.awaitResult("onLoginResult", 2), 2, "SessionYingyongbao");
        // No gateway request is made when the SDK sign-in fails.
        assertEquals(0, Game.requests("new/gateway/qq/login").size() + Game.requests("new/gateway/weixin/login").size());
    }

    @Test
    public void pendingPaymentIsConfirmedAfterLoginOfItsSessionType() {
        // A stored order together with QQ's session type stands for a payment awaiting
        // confirmation after a QQ login.
        game.getSharedPreferences("YYB", Context.MODE_PRIVATE).edit()
                .putString("sessionType", "kp_actoken").putString("order", "O1").commit();
        configure();
        qq.userLogin(); // a fresh sign-in
        Game.awaitResult("onLoginResult", 1);
        qq.userLogin(); // the stored record
        // Both logins, the fresh one and the reused one, confirm the pending order, so two posts
        // reach the pay/sure path.
        Game.await("QQ confirmations", () -> Game.requests("tencentapp/pay/sure").size() == 2);

        // Switching the stored session type moves the pending order to WeChat. The QQ posts stay
        // in the log, hence four in total.
        game.getSharedPreferences("YYB", Context.MODE_PRIVATE).edit().putString("sessionType", "wc_actoken").commit();
        configure();
        weixin.userLogin();
        Game.awaitResult("onLoginResult", 3);
        weixin.userLogin();
        Game.await("WeChat confirmations", () -> Game.requests("tencentapp/pay/sure").size() == 4);
        // The stored order value appears in the last confirmation's request body.
        assertTrue(Game.requests("tencentapp/pay/sure").get(3).contains("order=O1"));
    }

    @Test
    public void clearingStoredLoginInfoRemovesOnlyThatChannel() {
        SharedPreferences yyb = game.getSharedPreferences("YYB", Context.MODE_PRIVATE);
        // Keys end in the channel number that clearUserLoginInfo takes, while the pending order
        // key has no suffix.
        yyb.edit().putString("accessToken_1", "QQ").putLong("expiresIn_1", 7200)
                .putString("accessToken_2", "WX").putString("order", "O1").commit();
        SessionYingyongbao.clearUserLoginInfo(1);
        assertFalse(yyb.contains("accessToken_1") || yyb.contains("expiresIn_1"));
        assertEquals("WX", yyb.getString("accessToken_2", ""));
        SessionYingWeiXin.clearUserLoginInfo(2);
        assertFalse(yyb.contains("accessToken_2"));
        // The unsuffixed order survives both clears.
        assertEquals("O1", yyb.getString("order", ""));
    }
}
