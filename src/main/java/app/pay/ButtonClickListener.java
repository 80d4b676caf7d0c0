/*
 * Handles taps on the book purchase screen, with the action code given at construction choosing
 * the behavior. Action 0 closes the screen. Action 1 and any code other than 0, 1 or 2 start an
 * online payment, and action 2 opens a QR payment screen or the app market. Both payment paths
 * first refuse a repeat purchase. They then build the same six-entry parameter map, sign it
 * through ApiClient and submit a FetchTask to that client's secondary executor, differing only in
 * funcid and endpoint.
 */
package app.pay;

import app.fetchtask.FetchTask;

import request.ApiRequest;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.brineria.xxyydctbx.pay.PayBookActivity;
import com.brineria.xxyydctbx.pay.QcodepayActivity;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import state.AppState;

import app.util.AppUtils;

import app.api.ApiClient;

public final class ButtonClickListener implements View.OnClickListener {
    public final PayBookActivity activity;
    /**
     * Selects the branch in onClick; any value other than 0, 1 and 2, negatives included, reaches
     * the WXpay request.
     */
    public final int action;

    public ButtonClickListener(final PayBookActivity activity, final int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.action) {
            case 0:
                this.activity.finish();
                break;
            case 1:
                final PayBookActivity activity = this.activity;
                // The purchased flag is checked before any network work. Toast duration 0 equals
                // Toast.LENGTH_SHORT, and the message tells the user the book is already bought.
                if (activity.bookInfo.purchased) {
                    Toast.makeText(activity, "本用户已经购买此书，请勿重复购买。", 0).show();
                } else {
                    final ApiClient apiClient = new ApiClient();
                    // funcid 105 goes with the ALIpay endpoint; the WXpay branch below sends 103
                    // with otherwise identical parameters.
                    final String value = String.valueOf(105);
                    final String value2 = String.valueOf(activity.price);
                    final HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("funcid", value);
                    hashMap.put("marketid", "A");
                    // Book and device ids are read from AppState at tap time, so they reflect what
                    // AppState holds then, not values captured when the listener was built.
                    hashMap.put("bookid", String.valueOf(AppState.getBookId()));
                    hashMap.put("saleprice", value2);
                    hashMap.put("deviceid", AppState.getDeviceId());
                    hashMap.put("mobileinfo", AppUtils.getDeviceInfo());
                    final String encodeSignedParams;
                    // The request carries the signed, encoded string built from the finished map,
                    // not the map itself.
                    encodeSignedParams = apiClient.encodeSignedParams(hashMap, activity);
                    final ApiRequest apiRequest = new ApiRequest(encodeSignedParams, 3, false);
                    final FetchTask fetchTask = new FetchTask("https://app.payserver.example/v3/ALIpay/alireqpay", apiRequest, activity,
                            4);

                    ((ExecutorService) apiClient.secondary).submit(fetchTask);
                }
                break;
            case 2:
                final PayBookActivity activity2 = this.activity;
                // Branches on the button's current label. When it reads the scan-to-pay text, the
                // QR screen opens with the price passed as a string extra. Any other label sends
                // the user to the market listing.
                if ("扫码支付".equals(activity2.codePayButton.getText().toString())) {
                    final Intent intent = new Intent(activity2, QcodepayActivity.class);
                    intent.putExtra("saleprice", String.valueOf(activity2.price));
                    activity2.startActivity(intent);
                } else {
                    try {
                        final Uri parse = Uri.parse("market://details?id=com.example.reader");
                        final Intent intent2 = new Intent(Intent.ACTION_VIEW, parse);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity2.startActivity(intent2);
                    } catch (Exception ex) {
                        Toast.makeText(activity2, "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();
                        Log.e("PayBookActivity", "Failed to go App Market.", ex);
                    }
                }
                break;
            default:
                final PayBookActivity activity3 = this.activity;
                if (activity3.bookInfo.purchased) {
                    Toast.makeText(activity3, "本用户已经购买此书，请勿重复购买。", 0).show();
                } else {
                    final ApiClient apiClient2 = new ApiClient();
                    final String value3 = String.valueOf(103);
                    final String value4 = String.valueOf(activity3.price);
                    final HashMap<String, String> hashMap2 = new HashMap<String, String>();
                    hashMap2.put("funcid", value3);
                    hashMap2.put("marketid", "A");
                    hashMap2.put("bookid", String.valueOf(AppState.getBookId()));
                    hashMap2.put("saleprice", value4);
                    hashMap2.put("deviceid", AppState.getDeviceId());
                    hashMap2.put("mobileinfo", AppUtils.getDeviceInfo());
                    final String encodeSignedParams2;
                    encodeSignedParams2 = apiClient2.encodeSignedParams(hashMap2, activity3);
                    final ApiRequest apiRequest2 = new ApiRequest(encodeSignedParams2, 3, false);
                    final FetchTask fetchTask2 = new FetchTask("https://app.payserver.example/v3/WXpay/wxreqpay", apiRequest2, activity3,
                            4);

                    ((ExecutorService) apiClient2.secondary).submit(fetchTask2);
                }
                break;
        }
    }
}
