// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask: no Alipay here, so every payment ends
// unpaid, answered as a payment the user cancelled.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static final String STATUS_CANCELLED = "6001";

    public PayTask(Activity activity) {
    }

    /**
     * Pays the signed order orderInfo; blocks, so it runs off the main thread. The answer holds
     * "resultStatus" ("9000" paid), "memo" and "result".
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", STATUS_CANCELLED);
        result.put("memo", "用户取消支付");
        result.put("result", "");
        return result;
    }
}
