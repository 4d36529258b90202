package com.valterel.tools.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valterel.tools.beans.LoginInfo;
import com.valterel.tools.qq.AppConstants;

import java.util.UUID;

/**
 * Third-party sign-in. WeChat answers a sign-in request by starting the app's
 * wxapi.WXEntryActivity, which hands the SendAuth.Resp on as a local broadcast
 * {@link AppConstants#ACTION_LOGIN_WX} whose extras are the Resp written by BaseResp.toBundle.
 * The listener hears exactly once per request, on the main thread.
 */
public class LoginHelper {

    public interface LoginListener {
        /** info.openId holds WeChat's sign-in code, which the app's server exchanges for the user. */
        void onLoginSuccess(LoginInfo info);

        void onLoginFail();
    }

    private static LoginHelper instance;

    private Context context;
    private LoginListener listener;
    private String state;
    private BroadcastReceiver receiver;

    private LoginHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized LoginHelper instance(Context context) {
        if (instance == null) {
            instance = new LoginHelper(context);
        }
        return instance;
    }

    /** Asks WeChat to sign the user in; a request WeChat cannot take, or refuses, is a failure. */
    public void LoginWx(LoginListener loginListener) {
        stopListening();
        listener = loginListener;

        IWXAPI api = WXAPIFactory.createWXAPI(context, AppConstants.WX_APP_ID, true);
        api.registerApp(AppConstants.WX_APP_ID);

        state = UUID.randomUUID().toString();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                Bundle extras = intent.getExtras();
                if (extras == null || BaseResp.typeOf(extras) != ConstantsAPI.COMMAND_SENDAUTH) {
                    return;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.fromBundle(extras);
                if (resp.state != null && !resp.state.equals(state)) {
                    return; // the answer to an earlier request
                }
                boolean ok = resp.errCode == BaseResp.ErrCode.ERR_OK && !TextUtils.isEmpty(resp.code);
                finish(ok ? resp.code : null);
            }
        };
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(receiver, new IntentFilter(AppConstants.ACTION_LOGIN_WX));

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = state;
        if (!api.sendReq(req)) {
            finish(null);
        }
    }

    /** Ends the current request: success with the sign-in code, or failure when code is null. */
    private void finish(String code) {
        LoginListener l = listener;
        listener = null;
        stopListening();
        if (l == null) {
            return;
        }
        if (code == null) {
            l.onLoginFail();
        } else {
            LoginInfo info = new LoginInfo();
            info.openId = code;
            l.onLoginSuccess(info);
        }
    }

    private void stopListening() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
