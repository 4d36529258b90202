// Stand-in for WeChat OpenSDK's com.tencent.mm.opensdk.modelbase.BaseReq: a request the app sends
// to WeChat with IWXAPI.sendReq.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    /** One of the ConstantsAPI.COMMAND_ values. */
    public abstract int getType();
}
