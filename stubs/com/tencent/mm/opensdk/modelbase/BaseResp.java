// Stand-in for WeChat OpenSDK's com.tencent.mm.opensdk.modelbase.BaseResp: WeChat's answer to a
// request, carried in the extras of the Intent that starts the app's wxapi activity.
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
    private static final String KEY_TYPE = "wxapi_command_type";
    private static final String KEY_ERR_CODE = "wxapi_err_code";

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;

    /** One of the ConstantsAPI.COMMAND_ values. */
    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_TYPE, getType());
        bundle.putInt(KEY_ERR_CODE, errCode);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt(KEY_ERR_CODE);
    }

    /** The command type a bundle written by toBundle carries, or 0 when it carries none. */
    public static int typeOf(Bundle bundle) {
        return bundle == null ? 0 : bundle.getInt(KEY_TYPE, 0);
    }
}
