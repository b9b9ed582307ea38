/*
 * Robolectric tests of the game's start. The game activity holds a wake lock while resumed,
 * releases it on pause, and forwards activity results to the delegate the QQ session plug-in sets,
 * as the sign-in SDK's log shows. The splash activity consumes the first back press, then starts
 * the game activity and finishes once the pay SDK is up.
 */
package com.tencent.tmgp.zxnn.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.unicom.dcLoader.SplashView;
import com.unicom.dcLoader.welcomeview;

import org.cocos2dx.plugin.Game;
import org.cocos2dx.plugin.SessionYingyongbao;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    @Test
    public void gameHoldsTheScreenWhileResumedAndPassesActivityResults() throws Exception {
        Game.serve();
        ActivityController<niuniu> game = Robolectric.buildActivity(niuniu.class).setup();
        // Only the most recent wake lock is checked.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        game.pause();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // The QQ plug-in registers the delegate that hands the sign-in's activity result to the SDK.
        new SessionYingyongbao(game.get()).configDeveloperInfo(Game.table("QQappid", "QQ_APP", "wxAppId", "WX_APP"));
        Intent signIn = new Intent("sign.in");
        // The request code must come back unchanged, because the log text asserted below contains
        // it.
        game.get().startActivityForResult(signIn, 7);
        // Robolectric delivers this to the activity's onActivityResult with null data, and the
        // activity must pass it on to the plug-in's delegate.
        shadowOf(game.get()).receiveResult(signIn, Activity.RESULT_OK, null);
        // Matches the exact log text, so a change in the SDK's log wording breaks this test.
        assertTrue(ShadowLog.getLogsForTag("WGPlatform").stream()
                .anyMatch(item -> item.msg.equals("onActivityResult requestCode=7 resultCode=" + Activity.RESULT_OK)));
    }

    @Test
    public void splashSwallowsFirstBackAndHandsOverOnceThePaySdkIsUp() {
        welcomeview splash = Robolectric.buildActivity(welcomeview.class).setup().get();
        assertTrue(shadowOf(splash).getContentView() instanceof SplashView);
        // true means the back press was consumed rather than closing the splash.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        final Intent[] next = new Intent[1];
        // Polls until the splash starts an activity. The one-element array lets the lambda hand
        // the intent out.
        Game.await("hand-over", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(niuniu.class.getName(), next[0].getComponent().getClassName());
        // The splash finishes itself after handing over.
        assertTrue(splash.isFinishing());
    }
}
