/*
 * Reads device and app facts for the plug-ins. The instance methods all go through the application
 * context of the context stored by PluginWrapper.init, so init must run first. The lazily created
 * instance holds no state, and each call reads fresh values from the system. Two static helpers
 * sit alongside it: one takes its context as an argument, and one converts a table to JSON for the
 * pay results.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/** What the plug-ins read of the device and the app, through the activity PluginWrapper holds. */
public class PlatformWP {
    /** SIM operator codes (MCC + MNC) of China Mobile. */
    private static final List<String> CHINA_MOBILE = Arrays.asList("46000", "46002", "46004", "46007", "46008");

    private static PlatformWP sInstance = null;

    public static PlatformWP getInstance() {
        if (sInstance == null) {
            sInstance = new PlatformWP();
        }
        return sInstance;
    }

    private Context context() {
        // Throws if PluginWrapper.init has not run, because the stored context is still null.
        return PluginWrapper.getContext().getApplicationContext();
    }

    /** "1" for a China Mobile SIM, else "0". */
    public String getSimType() {
        TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
        // getSimOperator gives the SIM's MCC+MNC, so "46002" gives "1" and any other or empty code
        // gives "0".
        return CHINA_MOBILE.contains(tm.getSimOperator()) ? "1" : "0";
    }

    public String getApplicationName() {
        Context context = context();
        // The app's label as the package manager resolves it from the application info.
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    /** The phone's IMEI; where it can't be read, the device's Android id. Never null. */
    public String getDeviceIMEI() {
        Context context = context();
        String id = null;
        try {
            id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            // no phone-state permission: fall back below
        }
        // Also reached when the device reports no id without throwing.
        if (id == null) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }

    public String getDeviceName() {
        return Build.MODEL;
    }

    public String getVersionName() {
        Context context = context();
        try {
            // Flags 0 fetch only the basic package info, from which versionName is read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Gives an empty string rather than null or an exception when the package is not
            // found.
            return "";
        }
    }

    /**
     * Takes its context explicitly, unlike the instance methods. No active network (null info)
     * gives false, as does an unavailable one.
     */
    public static boolean networkReachable(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conn.getActiveNetworkInfo();
        return netInfo != null && netInfo.isAvailable();
    }

    public static String hashtableToJsonStr(Hashtable<String, String> table) {
        // Keys and values become JSON strings, so {item=gold} becomes {"item":"gold"}. IAPWrapper
        // keeps this as iapJson.
        return new JSONObject(table).toString();
    }
}
