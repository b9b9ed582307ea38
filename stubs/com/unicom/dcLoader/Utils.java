// Stand-in for the Unicom pay SDK (a billing service, not rebuilt): it is up a moment after its
// first use, takes no payment, and hands the splash over to the game activity.
package com.unicom.dcLoader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

public class Utils {
    private static final String TAG = "UnicomPay";
    /** Meta-data of the splash activity: the activity to hand over to. */
    private static final String GAME_ACTIVITY = "com.unicom.dcLoader.GAME_ACTIVITY";
    private static final long START_NANOS = 300L * 1000 * 1000;

    private static Utils sInstance = null;
    private final long mUpAt = System.nanoTime() + START_NANOS;

    public static synchronized Utils getInstances() {
        if (sInstance == null) {
            sInstance = new Utils();
        }
        return sInstance;
    }

    public boolean isInit() {
        return System.nanoTime() >= mUpAt;
    }

    /** listener would take pay results; no payment is made here. */
    public void initPayContext(Activity activity, Object listener) {
        Log.i(TAG, "pay context: " + activity.getClass().getName());
    }

    public void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getSimpleName());
    }

    public void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getSimpleName());
    }

    /** Starts the activity that the splash's manifest entry names and finishes the splash. */
    private void c(Context context) throws PackageManager.NameNotFoundException {
        Activity splash = (Activity) context;
        String game = splash.getPackageManager()
                .getActivityInfo(splash.getComponentName(), PackageManager.GET_META_DATA)
                .metaData.getString(GAME_ACTIVITY);
        Log.i(TAG, "hand over to " + game);
        splash.startActivity(new Intent().setClassName(splash, game));
        splash.finish();
    }
}
