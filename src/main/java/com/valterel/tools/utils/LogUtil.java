package com.valterel.tools.utils;

import android.util.Log;

/**
 * Debug log; the one-argument form logs under a common tag.
 */
public class LogUtil {
    private static final String TAG = "badminton";

    public static void show(String msg) {
        show(TAG, msg);
    }

    public static void show(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
