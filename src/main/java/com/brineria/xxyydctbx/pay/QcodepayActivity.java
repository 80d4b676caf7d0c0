/*
 * Shows a payment page with two QR codes, one for the WX channel and one for the ALI channel.
 * onCreate reads the sale price from the intent, sends one signed request per channel on the
 * executor taken from ApiClient, and hides both code images behind placeholder text. onResponse
 * branches on reqType: 109 and 110 store a pay token and load the code image, while 111 and 112
 * report the trade state on the matching button, then either show a ConfirmDialog or leave after a
 * delay. onResume also schedules that delayed return whenever a stored flag asks for login.
 */
package com.brineria.xxyydctbx.pay;

import app.fetchtask.FetchTask;

import request.ApiRequest;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.gyf.immersionbar.ImmersionBar;
import com.brineria.xxyydctbx.R;
import com.brineria.xxyydctbx.application.MainApp;
import com.brineria.xxyydctbx.bases.BaseActivity;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import app.util.AppUtils;

import app.api.ApiClient;

import state.AppState;

import dialogs.ConfirmDialog;

import tasks.ImageLoadTask;

import org.json.JSONArray;

import app.pay.QrCodeClickListener;
import app.pay.QrCodeDialogListener;
import app.pay.QrCodeLoader;

import listener.ApiResponseListener;

/**
 * 二维码付款页
 */
public class QcodepayActivity extends BaseActivity implements ApiResponseListener {

    public Toolbar toolbar;
    /**
     * Set from element 2 of the 109 and 110 responses, and stored even when that response reports
     * a failure; an empty string stands in for a missing element.
     */
    public String wxPayToken, aliPayToken;
    public ImageView wxCodeImage, aliCodeImage;
    public Button wxCompleteButton, aliCompleteButton;

    public TextView wxCodeText, aliCodeText;

    public static final int DEFAULT_STATE;

    static {
        DEFAULT_STATE = 0;
    }

    /**
     * new Handler() binds to the looper of the calling thread, so this must run on a thread that
     * has one, such as the main thread in onResume; ImageLoadTask runs after delay milliseconds.
     */
    public final void returnAfterDelay(int delay) {
        new Handler().postDelayed(new ImageLoadTask(this, 24), delay);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qcodepay);

        // Null when the intent has no "saleprice" extra; the value goes unchanged into both
        // request maps.
        String salePrice = getIntent().getStringExtra("saleprice");

        final int TITLE_SIZE = 20;
        toolbar = findViewById(R.id.common_title);
        TextView title_text = toolbar.findViewById(R.id.tvTitle);
        LinearLayout rl_left = toolbar.findViewById(R.id.llLeft); //左返回页
        ImmersionBar.with(this).transparentStatusBar().init(); //沉浸式
        // Pads the toolbar by the status bar height so the title is not drawn under the
        // transparent status bar.
        ImmersionBar.setTitleBar(this, ImmersionBar.getStatusBarHeight(this), toolbar);
        title_text.setText("扫码支付");
        title_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TITLE_SIZE);

        rl_left.setOnClickListener(new QrCodeClickListener(this, 0));

        // onResponse handles the reply to this request under reqType 109, the same number sent
        // here as funcid.
        final int WXPAY_CODE = 109;
        ApiClient nClient = new ApiClient();
        HashMap<String, String> nParams = new HashMap<>();
        nParams.put("funcid", String.valueOf(WXPAY_CODE));
        nParams.put("bookid", String.valueOf(AppState.getBookId()));
        nParams.put("marketid", "A");
        nParams.put("saleprice", salePrice);
        nParams.put("deviceid", AppState.getDeviceId());
        nParams.put("mobileinfo", AppUtils.getDeviceInfo());
        // All parameters are signed and encoded together into one string, which ApiRequest then
        // wraps.
        String nResult = nClient.encodeSignedParams(nParams, this);
        ApiRequest jsonReq = new ApiRequest(nResult, 3,false);

        FetchTask nWorker = new FetchTask("https://app.backend.example/v3/WXpay/getpaycode", jsonReq, this,4);
        // The request runs on ApiClient's secondary executor rather than the UI thread, and its
        // result comes back through this activity's onResponse or onError.
        ExecutorService nPool = (ExecutorService) nClient.secondary;
        nPool.submit(nWorker);

        // Same parameters as the WX request apart from funcid 110 and the URL; it uses its own
        // client, and the two replies may arrive in either order.
        final int ALIPAY_CODE = 110;
        ApiClient mClient = new ApiClient();
        HashMap<String, String> mParams = new HashMap<>();
        mParams.put("funcid", String.valueOf(ALIPAY_CODE));
        mParams.put("bookid", String.valueOf(AppState.getBookId()));
        mParams.put("marketid", "A");
        mParams.put("saleprice", salePrice);
        mParams.put("deviceid", AppState.getDeviceId());
        mParams.put("mobileinfo", AppUtils.getDeviceInfo());
        String mResult = mClient.encodeSignedParams(mParams, this);
        ApiRequest jsonRea = new ApiRequest(mResult, 3,false);

        FetchTask mWorker = new FetchTask("https://app.backend.example/v3/ALIpay/getpaycode", jsonRea, this,4);
        ExecutorService mPool = (ExecutorService) mClient.secondary;
        mPool.submit(mWorker);

        wxCodeImage = findViewById(R.id.ivWXCode);
        aliCodeImage = findViewById(R.id.ivALICode);
        wxCompleteButton = findViewById(R.id.btWXComplete);
        aliCompleteButton = findViewById(R.id.btAliComplete);
        wxCodeText = findViewById(R.id.tvWXCode);
        aliCodeText = findViewById(R.id.tvALICode);

        wxCompleteButton.setText("完成支付后请点击确认");
        wxCompleteButton.setOnClickListener(new QrCodeClickListener(this, 2));

        aliCompleteButton.setText("完成支付后请点击确认");
        aliCompleteButton.setOnClickListener(new QrCodeClickListener(this, 1));

        // INVISIBLE rather than GONE keeps the image space in the layout, so the page does not
        // shift when a QrCodeLoader fills it.
        wxCodeImage.setVisibility(View.INVISIBLE);
        aliCodeImage.setVisibility(View.INVISIBLE);
        wxCodeText.setText("正在生成付款码");
        aliCodeText.setText("正在生成付款码");
    }

    @Override
    public final void onResume() {
        super.onResume();
        SharedPreferences jSharedPreferences = MainApp.getInstance().getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE);
        // Only a stored value of 1 triggers the return; a missing key reads as 0 and the page
        // stays.
        boolean lLogin = jSharedPreferences.getInt("SHOULD_GO_LOGIN", 0) == 1 ? true : false;
        if (lLogin) {
            returnAfterDelay(500);
        }
    }

    @Override
    public final void onResponse(int reqType, String msg, JSONArray dataArray) {
        // Response layout is [code, result, token, image]; for example [0, "SUCCESS", "t", "u"]
        // passes, because result is compared ignoring case.
        if (reqType == 109) {
            int return_code = dataArray.optInt(0, -1);
            String result = dataArray.optString(1, "");
            wxPayToken = dataArray.optString(2, "");
            String img_data = dataArray.optString(3, "");
            if (return_code == 0 && result.equalsIgnoreCase("success")) {
                final String imgURL = img_data;
                // post() runs the loader on the UI thread, whichever thread delivered this
                // response.
                wxCodeImage.post(new QrCodeLoader(this, imgURL, 0));
            }
        } else if (reqType == 110) {
            int return_code = dataArray.optInt(0, -1);
            String result = dataArray.optString(1, "");
            aliPayToken = dataArray.optString(2, "");
            String img_data = dataArray.optString(3, "");
            if (return_code == 0 && result.equalsIgnoreCase("success")) {
                final String imgURL = img_data;
                aliCodeImage.post(new QrCodeLoader(this, imgURL, 1));
            }
        } else if (reqType == 111) {
            // Layout is [trade_state, return_code, msg, url]; a missing return_code reads as 0,
            // which skips the dialog.
            String trade_state = dataArray.optString(0, "");
            int return_code = dataArray.optInt(1, 0);
            final String msg_str = dataArray.optString(2, "");
            final String return_url = dataArray.optString(3, "");

            // Case-sensitive match, so only the exact string "SUCCESS" counts as paid for this
            // channel.
            if (trade_state.equals("SUCCESS")) {
                wxCompleteButton.setText("支付成功，正在返回。如未能返回请点击。");
                // The dialog needs all three conditions; for example ["SUCCESS", 1, "", "u"] has
                // an empty message, so it falls through to the one-second return.
                if (return_code == 1 && !TextUtils.isEmpty(msg_str) && !TextUtils.isEmpty(return_url)) {
                    new ConfirmDialog(this, msg_str, return_url, 4,
                            new QrCodeDialogListener(this, 0), false,
                            false).show();
                } else {
                    returnAfterDelay(1000);
                }

            } else {
                // Any other state lands here, including an empty one from a missing element.
                wxCompleteButton.setText("支付出现问题，请稍后再试，点击返回。");
            }

        } else if (reqType == 112) {
            String trade_state = dataArray.optString(0, "");
            int return_code = dataArray.optInt(1, 0);
            final String msg_str = dataArray.optString(2, "");
            final String return_url = dataArray.optString(3, "");

            // Unlike the WX branch, three different states count as paid here.
            if (trade_state.equals("TRADE_SUCCESS") || trade_state.equals("TRADE_FINISHED") || trade_state.equals("SUCCESS")) {
                aliCompleteButton.setText("支付成功，正在返回。如未能返回请点击。");
                if (return_code == 1 && !TextUtils.isEmpty(msg_str) && !TextUtils.isEmpty(return_url)) {
                    new ConfirmDialog(this, msg_str, return_url, 4,
                            new QrCodeDialogListener(this, 1), false,
                            false).show();
                } else {
                    returnAfterDelay(1000);
                }

            } else {
                aliCompleteButton.setText("支付出现问题，请稍后再试，点击返回。");
            }
        }
    }

    /**
     * Errors are ignored, so a failed code request leaves the image hidden and the "正在生成付款码" text
     * in place.
     */
    @Override
    public final void onError(String msg) {
    }
}
