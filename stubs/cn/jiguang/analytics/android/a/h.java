// Stand-in for JAnalytics' internal session clock cn.jiguang.analytics.android.a.h (JAnalytics SDK):
// counts the time the app is in use, local state only.
package cn.jiguang.analytics.android.a;

import android.os.SystemClock;

public final class h {
    private static h instance;

    private long startedAt = -1;
    private long total;

    private h() {
    }

    public static synchronized h b() {
        if (instance == null) {
            instance = new h();
        }
        return instance;
    }

    /** Starts timing; a running clock keeps its start. */
    public synchronized void d() {
        if (startedAt < 0) {
            startedAt = SystemClock.elapsedRealtime();
        }
    }

    /** Stops timing and adds the time since d() to the total. */
    public synchronized void e() {
        if (startedAt >= 0) {
            total += SystemClock.elapsedRealtime() - startedAt;
            startedAt = -1;
        }
    }

    /** Milliseconds in use so far. */
    public synchronized long a() {
        return startedAt < 0 ? total : total + SystemClock.elapsedRealtime() - startedAt;
    }
}
