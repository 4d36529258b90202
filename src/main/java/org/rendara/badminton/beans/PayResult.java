package org.rendara.badminton.beans;

import android.text.TextUtils;

import java.util.Map;

/**
 * Alipay's payV2 result map read into fields: resultStatus ("9000" means paid) and result, the
 * signed answer to be checked by the server. A missing map or key leaves the field null.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
