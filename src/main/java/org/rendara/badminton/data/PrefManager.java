/*
 * Reads and writes string and int settings in one private SharedPreferences file. The file is
 * looked up through the application instance on each call, so callers need no Context of their
 * own.
 */
package org.rendara.badminton.data;

import android.content.Context;
import android.content.SharedPreferences;

import org.rendara.badminton.ShareApp;

/**
 * The app's settings, kept in one SharedPreferences file.
 */
public class PrefManager {
    private static final String PREF_NAME = "share_pref";

    private static SharedPreferences getPref() {
        // MODE_PRIVATE keeps the file readable only by this app; each call resolves the same named
        // file.
        return ShareApp.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getPrefString(String key, String defValue) {
        return getPref().getString(key, defValue);
    }

    public static void setPrefString(String key, String value) {
        // apply() returns at once and writes to disk in the background; a following get already
        // sees the new value.
        getPref().edit().putString(key, value).apply();
    }

    public static int getPrefInt(String key, int defValue) {
        // SharedPreferences throws ClassCastException when the key holds a value of another type,
        // e.g. one stored with setPrefString.
        return getPref().getInt(key, defValue);
    }

    public static void setPrefInt(String key, int value) {
        getPref().edit().putInt(key, value).apply();
    }
}
