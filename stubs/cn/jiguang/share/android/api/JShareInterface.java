// Stand-in for JShare's cn.jiguang.share.android.api.JShareInterface: no platform's client is
// installed here, so nothing can be shared; a share ends in the listener's onError.
package cn.jiguang.share.android.api;

import android.content.Context;

public final class JShareInterface {
    /** The share's platform client is not installed. */
    public static final int ERROR_CLIENT_NOT_INSTALLED = 40009;

    private JShareInterface() {
    }

    /** Nothing to set up: there is no platform client to reach. */
    public static void init(Context context) {
    }

    /** Whether platform's app is installed and can take a share. */
    public static boolean isClientValid(String platform) {
        return false;
    }

    public static void share(String platform, ShareParams params, PlatActionListener listener) {
        if (listener == null) {
            return;
        }
        listener.onError(new Platform(platform), Platform.ACTION_SHARE, ERROR_CLIENT_NOT_INSTALLED,
                new IllegalStateException(platform + " is not installed"));
    }
}
