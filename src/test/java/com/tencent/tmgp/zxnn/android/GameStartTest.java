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

import org.cocos2dx.plugin.ActivityResultDelegate;
import org.cocos2dx.plugin.Game;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    @Test
    public void gameHoldsTheScreenWhileResumedAndPassesActivityResults() throws Exception {
        Game.serve();
        ActivityController<niuniu> game = Robolectric.buildActivity(niuniu.class).setup();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        game.pause();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        final int[] got = new int[2];
        game.get().setActivityResultDelegate(new ActivityResultDelegate() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                got[0] = requestCode;
                got[1] = resultCode;
            }
        });
        Intent signIn = new Intent("sign.in");
        game.get().startActivityForResult(signIn, 7);
        shadowOf(game.get()).receiveResult(signIn, Activity.RESULT_OK, null);
        assertEquals(7, got[0]);
        assertEquals(Activity.RESULT_OK, got[1]);
    }

    @Test
    public void splashSwallowsFirstBackAndHandsOverOnceThePaySdkIsUp() {
        welcomeview splash = Robolectric.buildActivity(welcomeview.class).setup().get();
        assertTrue(shadowOf(splash).getContentView() instanceof SplashView);
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        final Intent[] next = new Intent[1];
        Game.await("hand-over", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(niuniu.class.getName(), next[0].getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
