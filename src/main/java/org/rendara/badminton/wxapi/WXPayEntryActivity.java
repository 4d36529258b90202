package org.rendara.badminton.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.rendara.badminton.ShareGlobal;
import org.rendara.badminton.data.message.AccountEvent;

/**
 * Started by WeChat with the result of a pay request. A pay result is posted as AccountEvent
 * TYPE_PAY_SUCCESS / TYPE_PAY_CANCEL / TYPE_PAY_FAILD for the payment screens, then this screen
 * closes; it shows nothing.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, ShareGlobal.WX_APP_ID);
        // Nothing to read means nothing to report.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            int eventId;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                eventId = AccountEvent.TYPE_PAY_SUCCESS;
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                eventId = AccountEvent.TYPE_PAY_CANCEL;
            } else {
                eventId = AccountEvent.TYPE_PAY_FAILD;
            }
            EventBus.getDefault().post(new AccountEvent(eventId));
        }
        finish();
    }
}
