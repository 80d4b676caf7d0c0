package app.auth;

import android.app.Activity;
import android.view.View;

import com.brineria.xxyydctbx.Main.WordUnitActivity;
import com.brineria.xxyydctbx.WelcomeActivity;
import com.brineria.xxyydctbx.aliapi.AlifindActivity;
import com.brineria.xxyydctbx.aliapi.AlipayresultActivity;
import com.brineria.xxyydctbx.bases.BaseActivity;
import com.brineria.xxyydctbx.wxapi.WXEntryActivity;
import com.brineria.xxyydctbx.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import app.api.ApiClient;
import app.fetchtask.FetchTask;
import request.ApiRequest;
import state.AppState;
import welcome.PaymentCountdownTimer;

/** The click listener of several screens' buttons; kind says which button. */
public final class ClickDispatcher implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public ClickDispatcher(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 6: {
                // "微信账号授权": ask WeChat for an authorisation; its answer comes back to
                // WXEntryActivity.onResp carrying the same state
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = AppState.wxState;
                WXEntryActivity.api.sendReq(req);
                return;
            }
            case 8: {
                // "支付宝帐号授权": the server signs the auth info (116); AlifindActivity hands it
                // to the Alipay SDK
                AlifindActivity activity = (AlifindActivity) target;
                ApiClient api = new ApiClient();
                HashMap<String, String> params = new HashMap<>();
                params.put("funcid", String.valueOf(116));
                params.put("deviceid", AppState.getDeviceId());
                String requestData = api.encodeSignedParams(params, activity);
                ApiRequest request = new ApiRequest(requestData, 3, false);
                ((ExecutorService) api.secondary).submit(new FetchTask("https://api.appserver.example/v3/ALIpay/authinfo", request, activity, 4));
                return;
            }
            case 7: {
                // back button of the WeChat Pay result; a return already under way (less than 3 s
                // ago) is not started twice
                WXPayEntryActivity activity = (WXPayEntryActivity) target;
                if (System.currentTimeMillis() - activity.lastPayTime >= 3000) {
                    activity.scheduleRestart(0);
                }
                return;
            }
            case 9: {
                // back button of the Alipay result, likewise
                AlipayresultActivity activity = (AlipayresultActivity) target;
                if (System.currentTimeMillis() - activity.lastCheckTime >= 3000) {
                    activity.scheduleCheck(0);
                }
                return;
            }
            case 18:
                // back button of the unit picker
                ((WordUnitActivity) target).finish();
                return;
            case 10:
            case 11:
                // back button of the app market (10) and of the order history (11)
                ((Activity) target).finish();
                return;
            case 12:
            case 15:
                // back button of the settings (12) and of a policy page (15)
                ((Activity) target).finish();
                return;
            default: {
                // "skip" on the start ad (PaymentCountdownTimer mode 1): the ad's timer stops and
                // the start goes on as when the timer runs out; hasPendingStart keeps the timer
                // from starting it a second time
                PaymentCountdownTimer timer = (PaymentCountdownTimer) target;
                WelcomeActivity activity = (WelcomeActivity) timer.activity;
                timer.cancel();
                activity.hasPendingStart = true;
                activity.closeText.setVisibility(View.GONE);
                activity.configReady = true;
                if (activity.loadingDialog == null || !activity.loadingDialog.isShowing()) {
                    activity.loadingDialog = BaseActivity.showWaitingDialog(activity, "");
                }
                WelcomeActivity.goToMainIfReady(activity);
                return;
            }
        }
    }
}
