// Stand-in for JAnalytics' cn.jiguang.analytics.android.api.JAnalyticsInterface (JAnalytics SDK):
// the analytics service's entry, local state only.
package cn.jiguang.analytics.android.api;

import android.content.Context;

import cn.jiguang.analytics.android.a.d;
import cn.jiguang.analytics.android.c.a.b;

public class JAnalyticsInterface {

    public static void init(Context context) {
        d.e(context);
    }

    public static void setDebugMode(boolean on) {
        b.a(on);
    }
}
