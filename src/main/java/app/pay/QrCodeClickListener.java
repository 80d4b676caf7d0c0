/*
 * Handles taps on the QR payment screen: action 0 closes it, action 1 drives the ALIpay confirm
 * flow, and any other action drives the WXpay one. In both payment flows the button's label
 * decides the tap's effect. If it shows the confirm prompt, the pending token goes into
 * AppState.tradeNo and the order is queried; otherwise the screen closes.
 */
package app.pay;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.brineria.xxyydctbx.pay.QcodepayActivity;

import app.api.ApiClient;

import state.AppState;

public final class QrCodeClickListener implements View.OnClickListener {
    public final int action;
    public final QcodepayActivity activity;

    public QrCodeClickListener(final QcodepayActivity activity, final int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.action) {
            // Listed first, default still only catches actions other than 0 and 1, and every path
            // in it ends with break, so it never falls into case 0.
            default:
                final boolean wechatConfirm = ((Button) view).getText().toString().equals("完成支付后请点击确认");
                final QcodepayActivity wechatAliActivity2 = this.activity;
                if (wechatConfirm) {
                    // A null or empty wxPayToken makes the confirm tap do nothing instead of
                    // querying with no trade number.
                    if (!TextUtils.isEmpty(wechatAliActivity2.wxPayToken)) {
                        AppState.tradeNo = wechatAliActivity2.wxPayToken;
                        new ApiClient().queryWeChatPayOrder(String.valueOf(111), wechatAliActivity2);
                        break;
                    }
                    break;
                } else {
                    wechatAliActivity2.finish();
                    break;
                }
            case 0:
                this.activity.finish();
                break;
            case 1:
                final boolean aliConfirm = ((Button) view).getText().toString().equals("完成支付后请点击确认");
                final QcodepayActivity wechatAliActivity3 = this.activity;
                if (aliConfirm) {
                    // Same guard for the ALIpay token; the query uses funcid 112 where the WXpay
                    // query uses 111.
                    if (!TextUtils.isEmpty(wechatAliActivity3.aliPayToken)) {
                        AppState.tradeNo = wechatAliActivity3.aliPayToken;
                        new ApiClient().queryAliPayOrder(String.valueOf(112), wechatAliActivity3);
                    }
                } else {
                    wechatAliActivity3.finish();
                }
                break;
        }
    }
}
