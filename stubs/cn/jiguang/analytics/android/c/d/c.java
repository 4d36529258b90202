// Stand-in for JAnalytics' internal string check cn.jiguang.analytics.android.c.d.c (JAnalytics
// SDK): whether a string is empty.
package cn.jiguang.analytics.android.c.d;

public final class c {
    private c() {
    }

    /** True for null, empty or blank text. */
    public static boolean a(String s) {
        return s == null || s.trim().length() == 0;
    }
}
