// Stand-in for JAnalytics' internal service core cn.jiguang.analytics.android.a.d (JAnalytics SDK):
// hands its status to g and tells g of each activity's pause and resume, local state only.
package cn.jiguang.analytics.android.a;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import cn.jiguang.analytics.android.c.a.b;
import cn.jiguang.api.JAnalyticsAction;

public final class d {
    private static d instance;

    private final JAnalyticsAction action = new g(this);
    /** Set through g once the status was dispatched. */
    private boolean ready;
    private String page = "";
    private int resumes;

    private d() {
    }

    /** The single service, started with the application's context on the first call. */
    public static synchronized d e(Context context) {
        if (instance == null) {
            instance = new d();
            instance.f(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    static void b(d core, boolean isReady) {
        core.ready = isReady;
    }

    private void f(Context context) {
        action.dispatchStatus(context, "started");
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityResumed(Activity activity) {
                    action.dispatchResume(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    action.dispatchPause(activity);
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
        }
    }

    /** A page came to the front; pages count once the status was dispatched. */
    void a(Context context) {
        if (!ready) {
            return;
        }
        resumes++;
        page = context.getClass().getSimpleName();
        b.a("page", "start " + page + " #" + resumes);
    }

    /** The page left the front. */
    void b(Context context) {
        if (!ready) {
            return;
        }
        b.a("page", "end " + context.getClass().getSimpleName() + ", in use " + h.b().a() + " ms");
    }
}
