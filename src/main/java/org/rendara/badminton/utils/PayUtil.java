/*
 * Starts WeChat and Alipay payments from the client. initWx builds and registers the WeChat API
 * handle that startWxPay needs, so it must run first; startWxPay copies server-supplied WxPayInfo
 * fields into a PayReq and sends it through that handle. startAliPay runs Alipay's payV2 on a new
 * background thread and posts the resulting map to the caller's Handler, tagged with SDK_PAY_FLAG.
 * No state is kept between calls.
 */
package org.rendara.badminton.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.rendara.badminton.beans.WxPayInfo;

public class PayUtil {

    /**
     * Creates the WeChat API object and registers the same app id on it; the returned handle is
     * the one startWxPay sends through.
     */
    public static IWXAPI initWx(Context c) {
        IWXAPI api = WXAPIFactory.createWXAPI(c, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        return api;
    }

    public static void startWxPay(IWXAPI api, WxPayInfo info) {
        PayReq request = new PayReq();
        request.appId = "YOUR_WECHAT_APP_ID";
        request.partnerId = info.partnerid;
        request.prepayId = info.prepayid;
        // The package value is a fixed literal, while partner, prepay, nonce, timestamp and sign
        // all come from info unchanged; nothing is signed here.
        request.packageValue = "Sign=WXPay";
        request.nonceStr = info.noncestr;
        request.timeStamp = info.timestamp;
        request.sign = info.sign;
        api.sendReq(request);
    }

    /**
     * Message.what value that lets the receiving Handler tell Alipay results apart from its other
     * messages.
     */
    public static final int SDK_PAY_FLAG = 8978;

    /**
     * c must be an Activity, because the runnable casts it for PayTask and a plain Context would
     * throw ClassCastException on the worker thread.
     */
    public static void startAliPay(final Context c, final String orderInfo, final Handler mHandler) {

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask((Activity) c);
                // payV2 returns only after the Alipay flow ends, which is why it runs on its own
                // thread rather than the caller's.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Moves the result map to the Handler's thread; the receiver must cast msg.obj
                // back to Map<String, String>.
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
