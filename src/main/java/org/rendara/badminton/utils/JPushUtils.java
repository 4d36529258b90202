/*
 * Builds a web-page share of Api.HOST2 with a fixed title, a fixed text and the app logo as its
 * image, and sends it through JShare to WeChat, passing the outcome to the caller's listener.
 */
package org.rendara.badminton.utils;

import android.app.Activity;
import android.graphics.BitmapFactory;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.android.api.PlatActionListener;
import cn.jiguang.share.android.api.Platform;
import cn.jiguang.share.android.api.ShareParams;
import cn.jiguang.share.wechat.Wechat;

import org.rendara.badminton.R;
import org.rendara.badminton.http.Api;

/**
 * JShare helpers.
 */
public class JPushUtils {

    /**
     * Shares the app's web page (Api.HOST2) with its logo to a WeChat friend; listener gets the
     * outcome.
     */
    public static void share(Activity activity, PlatActionListener listener) {
        ShareParams params = new ShareParams();
        // SHARE_WEBPAGE makes WeChat show a link card that opens the URL set below.
        params.setShareType(Platform.SHARE_WEBPAGE);
        params.setTitle("一起来打羽毛球");
        params.setText("订场、约球、参加活动和比赛，都在这里。");
        params.setUrl(Api.HOST2);
        // The logo is decoded from resources on every call and used as the card's image.
        params.setImageData(BitmapFactory.decodeResource(activity.getResources(), R.mipmap.icon_app_logo));
        // Returns at once; the result of the share reaches the listener passed in.
        JShareInterface.share(Wechat.Name, params, listener);
    }
}
