package com.tencent.tmgp.zxnn.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.tmgp.zxnn.android.wxapi.WXEntryActivity;
import com.unicom.dcLoader.welcomeview;

import gameserver.GameServer;

import org.cocos2dx.plugin.Game;
import org.cocos2dx.plugin.IAPYdjd;
import org.cocos2dx.plugin.IAPYingyongbao;
import org.cocos2dx.plugin.SessionWrapper;
import org.cocos2dx.plugin.SessionYingWeiXin;
import org.cocos2dx.plugin.SessionYingyongbao;
import org.cocos2dx.plugin.SocialWeiXin;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * The start run (README): the program on its Android host, Robolectric, from the launcher activity
 * on, with the game's script's part played here against the game server stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    /** Log tags of the engine's script entry, the stand-ins and the plug-in layer that show what happens. */
    private static final List<String> SHOWN = Arrays.asList("Cocos2dxLuaJavaBridge", "GameServer", "UnicomPay",
            "WGPlatform", "UnipayPlugAPI", "GameInterface", "SessionWrapper");
    /**
     * Index in ShadowLog's list of the first item that say() has not yet looked at.
     */
    private int mLogsShown = 0;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GameServer server = Game.serve();
        say("game server stand-in at " + server.url());

        // setup() takes the splash through create, start and resume before the hand-over is
        // awaited.
        welcomeview splash = Robolectric.buildActivity(welcomeview.class).setup().get();
        say("splash shown: " + shadowOf(splash).getContentView().getClass().getSimpleName());
        // A one-element array, so the lambda below can store the intent it finds; a lambda may
        // only read effectively final locals.
        final Intent[] next = new Intent[1];
        // The hand-over is not immediate, so the test polls until the splash has started another
        // activity.
        Game.await("hand-over", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        say("hand-over to " + next[0].getComponent().getClassName() + ", splash finishing: " + splash.isFinishing());

        // Built from the hand-over intent, so the game activity starts as the splash asked;
        // setup() leaves it resumed.
        ActivityController<niuniu> game = Robolectric.buildActivity(niuniu.class, next[0]).setup();
        say("niuniu resumed, wake lock held: " + ShadowPowerManager.getLatestWakeLock().isHeld());
        // Printing again after the pause shows whether the latest wake lock is still held once the
        // game is paused.
        game.pause();
        say("niuniu paused, wake lock held: " + ShadowPowerManager.getLatestWakeLock().isHeld());
        niuniu activity = game.get();

        Hashtable<String, String> devInfo = Game.table("QQappid", "YOUR_QQ_APP_ID", "wxAppId", "YOUR_WX_APP_ID",
                "OrderRequestURL", server.url() + GameServer.ORDER_PATH);
        Hashtable<String, String> gameInfo = Game.table("PacketName", activity.getPackageName());
        SessionYingyongbao qq = new SessionYingyongbao(activity);
        qq.configDeveloperInfo(devInfo);
        qq.configGameInfo(gameInfo);
        // Both sessions get the same developer and game info before either logs in.
        SessionYingWeiXin weixin = new SessionYingWeiXin(activity);
        weixin.configDeveloperInfo(devInfo);
        weixin.configGameInfo(gameInfo);

        say("script: QQ login");
        qq.userLogin();
        // Results add up: 1 after QQ and 2 after WeChat; the pid printed after each is what the
        // session holds at that point.
        Game.awaitResult("onLoginResult", 1);
        say("QQ login: pid " + SessionWrapper.sessionInfo.get("pid"));
        say("script: WeChat login");
        weixin.userLogin();
        Game.awaitResult("onLoginResult", 2);
        say("WeChat login: pid " + SessionWrapper.sessionInfo.get("pid"));

        // The SIM operator must be set before IAPYdjd is configured, because configuring is when
        // it decides whether to initialize billing.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
        Hashtable<String, String> box = Game.table("boxId", "1", "serialno", "001", "saleMoney", "6", "isdanji", "0");
        say("script: buy box 1 through Tencent pay");
        IAPYingyongbao tencent = new IAPYingyongbao(activity);
        tencent.configDeveloperInfo(devInfo);
        tencent.payForProduct(box);
        Game.awaitResult("onPayResult", 2);
        say("script: buy box 1 through China Mobile billing (SIM 46000)");
        IAPYdjd mobile = new IAPYdjd(activity);
        mobile.configDeveloperInfo(devInfo);
        mobile.payForProduct(box);
        Game.awaitResult("onPayResult", 3);

        say("WeChat answers a share");
        BaseResp resp = new BaseResp();
        resp.transaction = SocialWeiXin.weixinsocial;
        Bundle extras = new Bundle();
        // The response goes in the starting intent's extras, the only way it reaches the entry
        // activity here.
        resp.toBundle(extras);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(extras))
                .setup().get();
        // One share result is awaited; the print then shows whether the entry activity finished
        // itself after answering.
        Game.awaitResult("onShareResult", 1);
        say("WeChat entry finishing: " + entry.isFinishing());
        // Stops the HTTP server so its listener does not outlive the test.
        server.stop();
    }

    /** Prints what the shown tags logged since the last line, then line. */
    private void say(String line) {
        // The list keeps growing as code logs, and mLogsShown carries over between calls, so each
        // item is looked at exactly once, whether printed or not.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; mLogsShown < logs.size(); mLogsShown++) {
            ShadowLog.LogItem item = logs.get(mLogsShown);
            // Only tags in SHOWN are printed, indented under the step line that follows them.
            if (SHOWN.contains(item.tag)) {
                System.out.println("  " + item.tag + ": " + item.msg);
            }
        }
        System.out.println("== " + line);
    }
}
