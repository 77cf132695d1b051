// Stand-in for the Alipay SDK's pay task (billing, the payment service is not here): every payment comes back unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Always answers "6001" (the user cancelled): nothing is paid. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "user cancelled");
        result.put("result", "");
        return result;
    }
}
