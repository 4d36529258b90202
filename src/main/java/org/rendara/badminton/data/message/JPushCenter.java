/*
 * Wraps the JPush SDK for this app. It sets a custom notification layout, registers alias and
 * tags, and starts or stops the push service, always against the application instance. A lazily
 * created singleton holds a Handler. setAliasAndTags posts the alias and tag set to that handler,
 * which calls the SDK with tagAliasCallback. That callback logs success, reposts the same request
 * after ten seconds on code 6002, and logs any other code as an error, so a timeout keeps retrying
 * until another result arrives.
 */
package org.rendara.badminton.data.message;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.valterel.tools.utils.LogUtil;

import java.util.HashMap;
import java.util.Set;

import org.rendara.badminton.R;
import org.rendara.badminton.ShareApp;

public class JPushCenter {
    private static JPushCenter center;
    /**
     * Holds the last message built by tagAliasCallback; a success with no tags logs whatever
     * message was stored before.
     */
    private static String logs = "";
    private static String TAG = "JPUSH";

    /**
     * Message code that mHandler answers with an alias-and-tags call to the SDK.
     */
    public static final int MSG_SET_ALIAS = 52;

    /**
     * Creates the instance lazily without locking.
     */
    public static JPushCenter getInstance() {
        if (center == null)
            center = new JPushCenter();
        return center;
    }

    @SuppressWarnings("deprecation")
    public void initPush() {
        CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(
                ShareApp.getInstance(), R.layout.customer_notitfication_layout,
                R.id.icon, R.id.title, R.id.text);
        builder.statusBarDrawable = R.mipmap.icon_app_logo;
        builder.layoutIconDrawable = R.mipmap.icon_app_logo;
        // Registers the layout-based builder with the SDK under builder id 2, with the app logo as
        // both status bar and layout icon.
        JPushInterface.setPushNotificationBuilder(2, builder);
    }

    /**
     * Goes straight to the SDK, not through the handler, so a timeout here is only logged and
     * never retried.
     */
    public static void setAlias(String alias) {
        JPushInterface.setAlias(ShareApp.getInstance(), alias, new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {
                LogUtil.show("alias seted");
            }
        });
    }

    public void setTags(HashMap<String, String> tags) {
        // Only the map's keys become tags; its values are not sent.
        Set<String> set = tags.keySet();
        JPushInterface.setTags(ShareApp.getInstance(), set, new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {
                LogUtil.show("tags seted");
            }
        });
    }

    /**
     * Only the keys of tags are sent, and a null map sends a null tag set. The SDK call itself
     * runs when mHandler handles the posted message.
     */
    public void setAliasAndTags(String alias, HashMap<String, String> tags) {
        HashMap<String, Object> obj = new HashMap<String, Object>();
        obj.put("alias", alias);
        if (tags != null) {
            Set<String> set = tags.keySet();
            obj.put("set", set);
        } else {
            obj.put("set", null);
        }
        Message msg = new Message();
        msg.what = MSG_SET_ALIAS;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }

    public void startJPush() {
        // init runs only while push is stopped, so calling this while push is running does
        // nothing.
        if (JPushInterface.isPushStopped(ShareApp.getInstance()))
            JPushInterface.init(ShareApp.getInstance());
    }

    public void stopJPush() {
        if (!JPushInterface.isPushStopped(ShareApp.getInstance())) {
            // Clears shown notifications before stopping, so none are left in the bar once push is
            // off.
            JPushInterface.clearAllNotifications(ShareApp.getInstance());
            JPushInterface.stopPush(ShareApp.getInstance());
        }
    }

    public void clearUserPush() {
        setAlias("");
    }


    public TagAliasCallback tagAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    // Logs the first tag a fresh iterator gives, so the set's iteration order
                    // decides which tag appears.
                    if (tags != null && tags.iterator().hasNext()) {
                        String nxt = tags.iterator().next();
                        logs = "Set tag and alias success  " + nxt;
                    }
                    Log.i(TAG, logs);
                    break;
                case 6002:    // 延迟 10 秒来调用 Handler 设置别名
                    logs = "Failed to set alias and tags due to timeout. Try again after 10s.";
                    Log.i(TAG, logs);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("alias", alias);
                    map.put("set", tags);
                    Message msg = new Message();
                    msg.what = MSG_SET_ALIAS;
                    msg.obj = map;
                    // Reposts after 10 000 ms; each further 6002 result queues one more retry.
                    mHandler.sendMessageDelayed(msg, 1000 * 10);
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }
        }
    };

    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that first
     * creates the JPushCenter instance.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    if (msg != null && msg.obj != null) {
                        Log.d("set", "Set alias in handler.");
                        Object obj = msg.obj;
                        // Both senders put a HashMap with alias and set entries, which these casts
                        // rely on; a missing entry reaches the SDK as null.
                        HashMap<String, Object> map = (HashMap<String, Object>) obj;
                        String alias = (String) map.get("alias");
                        Set<String> set = (Set<String>) map.get("set");
                        JPushInterface.setAliasAndTags(ShareApp.getInstance(), alias, set, tagAliasCallback);
                    }
                    break;
                default:
                    Log.i("set", "Unhandled msg - " + msg.what);
            }
        }
    };

}
