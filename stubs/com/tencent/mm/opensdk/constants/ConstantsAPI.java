// Stand-in for WeChat OpenSDK's com.tencent.mm.opensdk.constants.ConstantsAPI: the command types
// of requests and responses.
package com.tencent.mm.opensdk.constants;

public final class ConstantsAPI {
    public static final int COMMAND_SENDAUTH = 1;
    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
