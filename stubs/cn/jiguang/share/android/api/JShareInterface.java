// Stand-in for JShare's cn.jiguang.share.android.api.JShareInterface, a share service that is not
// rebuilt: WeChat stands in on this device (the WeChat stand-in), and a share to it opens the system's
// share sheet with the title, text and link, where WeChat's share screen would open.
package cn.jiguang.share.android.api;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

import cn.jiguang.share.wechat.Wechat;

public final class JShareInterface {
    /** The share's platform client is not installed. */
    public static final int ERROR_CLIENT_NOT_INSTALLED = 40009;

    private static Context context;

    private JShareInterface() {
    }

    public static void init(Context c) {
        context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
    }

    /** Whether platform's app is installed and can take a share: WeChat only. */
    public static boolean isClientValid(String platform) {
        return Wechat.Name.equals(platform);
    }

    public static void share(String platform, ShareParams params, PlatActionListener listener) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, params.title)
                .putExtra(Intent.EXTRA_TEXT, params.text + " " + params.url);
        try {
            if (!isClientValid(platform) || context == null) {
                throw new ActivityNotFoundException(platform + " is not installed");
            }
            context.startActivity(Intent.createChooser(send, params.title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(new Platform(), Platform.ACTION_SHARE, ERROR_CLIENT_NOT_INSTALLED, e);
            }
            return;
        }
        if (listener != null) {
            listener.onComplete(new Platform(), Platform.ACTION_SHARE, new HashMap<String, Object>());
        }
    }
}
