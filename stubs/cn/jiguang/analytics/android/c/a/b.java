// Stand-in for JAnalytics' internal logger cn.jiguang.analytics.android.c.a.b (JAnalytics SDK):
// writes to logcat while debug mode is on.
package cn.jiguang.analytics.android.c.a;

import android.util.Log;

public final class b {
    private static boolean debug;

    private b() {
    }

    /** Debug mode on or off, as JAnalyticsInterface.setDebugMode asks. */
    public static void a(boolean on) {
        debug = on;
    }

    public static void a(String tag, String message) {
        if (debug) {
            Log.d("JAnalytics", tag + " " + message);
        }
    }
}
