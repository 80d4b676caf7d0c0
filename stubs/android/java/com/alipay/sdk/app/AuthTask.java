// Stand-in for the Alipay SDK (com.alipay.sdk:alipaysdk-android), which is not served by the
// package registries. It holds only the members the app calls. No Alipay app runs here, so
// authV2 answers as the SDK does when the user grants the authorisation, for the Alipay user the
// auth info names: the auth info is the server's "key=value&..." string, its "user_id" names the
// user and its "target_id" (the server's request id) comes back as the auth code.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {
    public AuthTask(Activity activity) {
    }

    /** Authorises with the signed auth info; call it off the main thread. The map holds resultStatus, result and memo. */
    public synchronized Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : authInfo.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        Map<String, String> result = new HashMap<>();
        String userId = fields.get("user_id");
        if (userId == null || userId.isEmpty()) {
            result.put("resultStatus", "4000");
            result.put("result", "");
            result.put("memo", "系统繁忙，请稍后再试");
            return result;
        }
        result.put("resultStatus", "9000");
        result.put("result", "success=true&result_code=200&auth_code=" + fields.get("target_id") + "&user_id=" + userId);
        result.put("memo", "");
        return result;
    }
}
