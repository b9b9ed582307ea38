/*
 * Splash activity that shows the welcome image from assets while a timer thread checks every 100
 * ms whether the payment utility reports itself initialised. Once it does, the timer and task are
 * stopped. Then, on the UI thread, the pay context is set up and the utility's method c is called
 * by reflection. Back presses without auto-repeat are consumed, so the splash stays up.
 */
package com.unicom.dcLoader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

public class welcomeview extends Activity{
	private InitCheckTask mTask;
	private Timer mTimer;
	
	private class InitCheckTask extends TimerTask{
		public void run() {
			// run executes on the Timer's background thread, which is why the UI work below is
			// posted to the UI thread.
			if(Utils.getInstances().isInit()) {
				// Cancelling both and nulling the fields makes this branch run only once, and
				// onDestroy then finds mTimer null.
				mTask.cancel();
				mTimer.cancel();
				mTask = null;
				mTimer = null;
				
				welcomeview.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Utils.getInstances().initPayContext(welcomeview.this, null);
						callwelcome(welcomeview.this);
					}
				});
				
			} else {
				Log.i("unipaysdk", "waiting ...");
			}
		}
	}
	
	private void callwelcome(Context context ){
		try {
			// Method c is looked up with getDeclaredMethod and made accessible before it is
			// invoked on the singleton. Any reflection failure is only printed.
			Class mutils = Class.forName("com.unicom.dcLoader.Utils");
			Method getInstances = mutils.getMethod("getInstances");
			Object minst = getInstances.invoke(null);
			Method handOver = mutils.getDeclaredMethod("c", Context.class);
			handOver.setAccessible(true);
			handOver.invoke(minst, context);
		} catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InputStream istr;
		// topBitmap stays null, so SplashView draws only the bottom image.
		Bitmap topBitmap = null;
		Bitmap bottomBitmap = null;
		
		try {
			istr = getAssets().open("unicom_base/wostore_welcome.png");
			bottomBitmap = BitmapFactory.decodeStream(istr);
			istr.close();
			SplashView mSplashview = new SplashView(this, topBitmap, bottomBitmap, 1);
			setContentView(mSplashview);
		} catch (IOException e) {
		}
		

		// Polling starts even when the asset could not be read, in which case no content view has
		// been set.
		if(mTimer == null){
			mTimer = new Timer();
		}
		if(mTask == null){
			mTask = new InitCheckTask();
		} else {
			mTask.cancel();
		}

		// The first check runs at once, then every 100 ms until the utility reports it is
		// initialised.
		mTimer.schedule(mTask, 0, 100);
	}

	@Override
	protected void onDestroy() {
		// Stops the polling of a splash that goes before the SDK is up.
		Timer timer = mTimer;
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK){
			// Only the first back event is consumed; auto-repeat events fall through to super.
			if (event.getRepeatCount() == 0) 
			{
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
