// Stand-in for JShare's cn.jiguang.share.android.api.Platform: a place to share to, handed to the
// share listener (which does not read it).
package cn.jiguang.share.android.api;

public class Platform {
    public static final int ACTION_SHARE = 9;

    /** The ShareParams.setShareType value the app uses. */
    public static final int SHARE_WEBPAGE = 3;
}
