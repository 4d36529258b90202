package org.rendara.badminton.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valterel.tools.qq.AppConstants;

/**
 * Started by WeChat with the answer to a sign-in request; hands the SendAuth.Resp on to LoginHelper
 * as the local broadcast AppConstants.ACTION_LOGIN_WX, then closes. It shows nothing.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, AppConstants.WX_APP_ID).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            Bundle extras = new Bundle();
            resp.toBundle(extras);
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(AppConstants.ACTION_LOGIN_WX).putExtras(extras));
        }
    }
}
