/*
 * Holds in one static field the activity that init was last given, and each call to init replaces
 * the one stored before.
 */
package com.izhangxin.utils;

import android.app.Activity;

/**
 * Java side of the game script's bridge: the static methods the script calls work against the
 * activity given here.
 */
public class luaj {
    private static Activity sActivity = null;

    public static void init(Activity activity) {
        sActivity = activity;
    }
}
