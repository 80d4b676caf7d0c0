package app.auth;

import android.view.View;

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
                com.tencent.mm.opensdk.modelmsg.SendAuth.Req req = new com.tencent.mm.opensdk.modelmsg.SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = state.AppState.wxState;
                com.brineria.xxyydctbx.wxapi.WXEntryActivity.api.sendReq(req);
                return;
            }
            case 8: {
                // "支付宝帐号授权": the server signs the auth info (116); AlifindActivity hands it
                // to the Alipay SDK
                com.brineria.xxyydctbx.aliapi.AlifindActivity activity = (com.brineria.xxyydctbx.aliapi.AlifindActivity) target;
                app.api.ApiClient api = new app.api.ApiClient();
                java.util.HashMap<String, String> params = new java.util.HashMap<>();
                params.put("funcid", String.valueOf(116));
                params.put("deviceid", state.AppState.getDeviceId());
                String requestData = api.encodeSignedParams(params, activity);
                request.ApiRequest request = new request.ApiRequest(requestData, 3, false);
                ((java.util.concurrent.ExecutorService) api.secondary).submit(new app.fetchtask.FetchTask("https://api.appserver.example/v3/ALIpay/authinfo", request, activity, 4));
                return;
            }
            case 7: {
                // back button of the WeChat Pay result; a return already under way (less than 3 s
                // ago) is not started twice
                com.brineria.xxyydctbx.wxapi.WXPayEntryActivity activity = (com.brineria.xxyydctbx.wxapi.WXPayEntryActivity) target;
                if (System.currentTimeMillis() - activity.lastPayTime >= 3000) {
                    activity.scheduleRestart(0);
                }
                return;
            }
            case 9: {
                // back button of the Alipay result, likewise
                com.brineria.xxyydctbx.aliapi.AlipayresultActivity activity = (com.brineria.xxyydctbx.aliapi.AlipayresultActivity) target;
                if (System.currentTimeMillis() - activity.lastCheckTime >= 3000) {
                    activity.scheduleCheck(0);
                }
                return;
            }
            case 18:
                // back button of the unit picker
                ((com.brineria.xxyydctbx.Main.WordUnitActivity) target).finish();
                return;
            case 10:
            case 11:
                // back button of the app market (10) and of the order history (11)
                ((android.app.Activity) target).finish();
                return;
            case 12:
            case 15:
                // back button of the settings (12) and of a policy page (15)
                ((android.app.Activity) target).finish();
                return;
            case 14: {
                // "skip" on the start ad (PaymentCountdownTimer mode 1): the ad's timer stops and
                // the start goes on as when the timer runs out; hasPendingStart keeps the timer
                // from starting it a second time
                welcome.PaymentCountdownTimer timer = (welcome.PaymentCountdownTimer) target;
                com.brineria.xxyydctbx.WelcomeActivity activity = (com.brineria.xxyydctbx.WelcomeActivity) timer.activity;
                timer.cancel();
                activity.hasPendingStart = true;
                activity.closeText.setVisibility(View.GONE);
                activity.configReady = true;
                if (activity.loadingDialog == null || !activity.loadingDialog.isShowing()) {
                    activity.loadingDialog = com.brineria.xxyydctbx.bases.BaseActivity.showWaitingDialog(activity, "加载中...");
                }
                com.brineria.xxyydctbx.WelcomeActivity.goToMainIfReady(activity);
                return;
            }
            default:
                throw new IllegalStateException("unknown kind " + kind);
        }
    }
}
