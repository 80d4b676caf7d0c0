// Stand-in for the Alipay SDK (com.alipay.sdk:alipaysdk-android), which is not served by the
// package registries. It holds only the members the app calls. No Alipay app runs here, so a
// payment can't be made: payV2 answers as the SDK does when the user leaves the payment
// (resultStatus "6001"), never "9000".
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Pays the order string; call it off the main thread. The map holds resultStatus, result and memo. */
    public synchronized Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }
}
