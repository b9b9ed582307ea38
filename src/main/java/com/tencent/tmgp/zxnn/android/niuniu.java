/*
 * Main game activity. It loads the native game libraries when the class is first loaded, then on
 * creation sets up the Lua bridge, the platform SDK with its app credentials, the plugin wrapper
 * and the URL config. Activity results go to whichever delegate registered last, and new intents
 * go to the SDK's callback handler. A screen-bright wake lock kept in a static field is taken on
 * resume and dropped on pause, next to the payment utility's own pause and resume hooks.
 */
package com.tencent.tmgp.zxnn.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.izhangxin.utils.luaj;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.MsdkBaseInfo;
import com.tencent.msdk.api.WGPlatform;
import com.unicom.dcLoader.Utils;

import org.cocos2dx.config.URLConfig;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.plugin.ActivityResultDelegate;
import org.cocos2dx.plugin.ActivityResultListener;
import org.cocos2dx.plugin.PluginWrapper;

public class niuniu extends Cocos2dxActivity implements ActivityResultListener {

    private static PowerManager.WakeLock wakeLock = null;
    
	static {
		// Loaded in a static initializer, so the native code is in place before any instance of
		// the activity runs.
		System.loadLibrary("game");
		System.loadLibrary("NativeRQD");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        luaj.init(this);

        MsdkBaseInfo baseInfo = new MsdkBaseInfo();
        baseInfo.qqAppId = "YOUR_QQ_APP_ID";
        baseInfo.qqAppKey = "YOUR_QQ_APP_KEY";
        // 填入您的微信 appid
        baseInfo.wxAppId = "YOUR_WX_APP_ID";
        // 填入您的微信 app key
        baseInfo.wxAppKey = "YOUR_WX_APP_KEY";
        baseInfo.offerId = "YOUR_QQ_APP_ID";
        WGPlatform.Initialized(this, baseInfo);

        // Init the PluginWrapper
        PluginWrapper.init(this);
        URLConfig.switchGlobalUrl(3);
        // Gives the plugin layer the GL surface view. This line follows super.onCreate, during
        // which the Cocos2d-x activity creates that view.
        PluginWrapper.setGLSurfaceView(Cocos2dxGLSurfaceView.getInstance());
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are dropped when no plugin has registered a delegate, and super.onActivityResult
        // is not called.
        if (mDelegate != null) {
            mDelegate.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Static, so the delegate outlives any single activity instance, and each
     * setActivityResultDelegate call replaces the previous one.
     */
    private static ActivityResultDelegate mDelegate = null;
    @Override
    public void setActivityResultDelegate(ActivityResultDelegate delegate) {
        mDelegate = delegate;
    }

	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (WGPlatform.wakeUpFromHall(intent)) {
            WGPlatform.handleCallback(intent);
        } else {
            WGPlatform.handleCallback(intent);
        }
        WGPlatform.WGGetLoginRecord(new LoginRet());
    }

	@Override
    protected void onPause() {
        // The lock is released before super.onPause and acquired again first thing in onResume, so
        // the screen is kept bright only while the activity is in the foreground.
        releaseWakeLock();
        Utils.getInstances().onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        acquireWakeLock();
        Utils.getInstances().onResume(this);
        super.onResume();
    }

	@Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
	
	private void acquireWakeLock()
	{
		// A non-null field means a lock is already held, so repeated resumes never stack a second
		// acquisition.
		if (wakeLock == null)
		{
			PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
			// SCREEN_BRIGHT keeps the screen on at full brightness, ACQUIRE_CAUSES_WAKEUP turns it
			// on when the lock is acquired, and ON_AFTER_RELEASE keeps it lit briefly after
			// release; the class's canonical name serves as the lock tag.
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, getClass().getCanonicalName());           
			wakeLock.acquire();
		}
	}
	
	private void releaseWakeLock()
	{
		if (wakeLock != null && wakeLock.isHeld())
		{
			wakeLock.release();
			// Cleared so that the next acquireWakeLock creates and acquires a fresh lock.
			wakeLock = null;
		}
	}
}
