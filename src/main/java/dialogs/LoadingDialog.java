package dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brineria.xxyydctbx.aliapi.AlifindActivity;
import com.brineria.xxyydctbx.aliapi.AlipayresultActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Takes the Alipay SDK's answer (a result map in Message.obj), which comes on a worker thread, to
 * the screen on the main thread; kind says which screen.
 */
public final class LoadingDialog extends Handler {
    public final Activity activity;
    public final int kind;

    /** The book page's payment (kind 0). */
    public LoadingDialog(Activity activity) {
        this(activity, Looper.getMainLooper(), 0);
    }

    public LoadingDialog(Activity activity, Looper looper, int kind) {
        super(looper);
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void handleMessage(Message msg) {
        Map<String, String> result = (Map<String, String>) msg.obj;
        switch (kind) {
            case 0: {
                // PayTask.payV2: the result screen shows the outcome by its resultStatus
                Intent intent = new Intent(activity, AlipayresultActivity.class);
                intent.putExtra("RESULT", result.get("resultStatus"));
                activity.startActivity(intent);
                return;
            }
            default: {
                // AuthTask.authV2: a granted authorisation ("9000" with result_code 200) hands the
                // Alipay user id and auth code back to the login screen
                AlifindActivity findActivity = (AlifindActivity) activity;
                Map<String, String> fields = new HashMap<>();
                String authResult = result.get("result");
                if (authResult != null) {
                    for (String pair : authResult.split("&")) {
                        int eq = pair.indexOf('=');
                        if (eq > 0) {
                            fields.put(pair.substring(0, eq), pair.substring(eq + 1));
                        }
                    }
                }
                if ("9000".equals(result.get("resultStatus")) && "200".equals(fields.get("result_code"))) {
                    Intent intent = new Intent();
                    intent.putExtra("result_key", -1);
                    intent.putExtra("aliuserid", fields.get("user_id"));
                    intent.putExtra("alicode", fields.get("auth_code"));
                    findActivity.setResult(Activity.RESULT_OK, intent);
                    findActivity.finish();
                } else {
                    findActivity.onError(result.get("memo"));
                }
                return;
            }
        }
    }
}
