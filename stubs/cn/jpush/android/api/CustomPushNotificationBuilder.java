// Stand-in for JPush's cn.jpush.android.api.CustomPushNotificationBuilder (JPush SDK): a custom
// notification layout; the app builds one and sets its icons, and nothing here reads them back.
package cn.jpush.android.api;

import android.content.Context;

public class CustomPushNotificationBuilder {
    public int statusBarDrawable;
    public int layoutIconDrawable;

    public CustomPushNotificationBuilder(Context context, int layoutId, int iconViewId, int titleViewId, int textViewId) {
    }
}
