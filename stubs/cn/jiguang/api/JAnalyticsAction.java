// Stand-in for JAnalytics' cn.jiguang.api.JAnalyticsAction (JAnalytics SDK): what the analytics
// service is told about its own status and the app's pauses and resumes.
package cn.jiguang.api;

import android.content.Context;

public interface JAnalyticsAction {
    void dispatchStatus(Context context, String status);

    void dispatchPause(Context context);

    void dispatchResume(Context context);
}
