// Stand-in for JPush's cn.jpush.android.api.JPushInterface (JPush SDK): the push service, local state
// only (alias, tags); callbacks answer success (0) on the main looper.
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
    // The broadcast action and extra names the tests send to the app's receiver (which matches
    // them as string literals).
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static final String TAG = "JPushInterface";

    private static boolean stopped = true;
    private static String alias = "";
    private static Set<String> tags = new LinkedHashSet<String>();

    public static void init(Context context) {
        stopped = false;
        log("init");
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    public static void stopPush(Context context) {
        stopped = true;
        log("stopPush");
    }

    public static void clearAllNotifications(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancelAll();
        }
    }

    /** Accepted and not kept: nothing here shows notifications. */
    public static void setPushNotificationBuilder(Integer id, CustomPushNotificationBuilder builder) {
    }

    public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
        alias = newAlias == null ? "" : newAlias;
        answer(callback, alias, null);
    }

    public static void setTags(Context context, Set<String> newTags, TagAliasCallback callback) {
        tags = newTags == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(newTags);
        answer(callback, null, tags);
    }

    /** A null alias or tag set leaves that part as it is. */
    public static void setAliasAndTags(Context context, String newAlias, Set<String> newTags, TagAliasCallback callback) {
        if (newAlias != null) {
            alias = newAlias;
        }
        if (newTags != null) {
            tags = new LinkedHashSet<String>(newTags);
        }
        answer(callback, newAlias, newTags == null ? null : tags);
    }

    private static void answer(final TagAliasCallback callback, final String a, final Set<String> t) {
        log("alias=" + alias + " tags=" + tags);
        if (callback == null) {
            return;
        }
        final Set<String> copy = t == null ? null : Collections.unmodifiableSet(new LinkedHashSet<String>(t));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, a, copy);
            }
        });
    }

    private static void log(String msg) {
        Log.d(TAG, msg);
    }
}
