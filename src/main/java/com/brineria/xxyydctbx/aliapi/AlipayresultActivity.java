/*
 * Shows the outcome of an Alipay payment passed in the RESULT extra. A result of "9000" starts a
 * PaymentCountdownTimer. Any other value shows a failure text and schedules an ImageLoadTask after
 * one second through scheduleCheck, which also stamps lastCheckTime. A 112 response carries the
 * trade status: success updates the button and then either shows a ConfirmDialog with
 * server-supplied text or schedules the task, while any other status shows an error text.
 */
package com.brineria.xxyydctbx.aliapi;

import dialogs.ConfirmDialog;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.Toast;

import app.auth.ClickDispatcher;

import callbacks.DialogAndUpdateCallback;
import com.brineria.xxyydctbx.R;
import com.brineria.xxyydctbx.application.MainApp;
import com.brineria.xxyydctbx.bases.BaseActivity;

import org.json.JSONArray;

import tasks.ImageLoadTask;

import welcome.PaymentCountdownTimer;

import listener.ApiResponseListener;

public class AlipayresultActivity extends BaseActivity implements ApiResponseListener {

    public static final int DEFAULT_FLAG = 0;
    public long lastCheckTime;
    public Button backButton;
    public PaymentCountdownTimer pollTimer;

    /**
     * The Handler is bound to the calling thread's looper; lastCheckTime records when the task was
     * scheduled, not when it runs.
     */
    public final void scheduleCheck(int delayMs) {
        new Handler().postDelayed(new ImageLoadTask(this, 12), delayMs);
        lastCheckTime = System.currentTimeMillis();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alipayresult);
        backButton = findViewById(R.id.ButtonBack);
        backButton.setOnClickListener(new ClickDispatcher(this, 9));
        // pollTimer stays null on the failure path, and onDestroy checks for that.
        pollTimer = null;
        String result = getIntent().getStringExtra("RESULT");
        if (TextUtils.equals(result, "9000")) {
            backButton.setText("正在支付，请稍候......");
            pollTimer = new PaymentCountdownTimer(this);
            pollTimer.start();
        } else {
            backButton.setText("支付失败，正在返回。如未能返回请点击。");
            scheduleCheck(1000);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Stops the timer started in onCreate so it does not fire after the activity is gone.
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // This is read on every resume, so returning to the screen with SHOULD_GO_LOGIN set to 1
        // schedules the task after 500 ms.
        int state = MainApp.getInstance()
                .getSharedPreferences("YSMJFiles", MODE_PRIVATE)
                .getInt("SHOULD_GO_LOGIN", 0);
        if (state == 1) {
            scheduleCheck(500);
        }
    }

    @Override
    public final void onResponse(int type, String message, JSONArray params) {
        if (type == 112) {
            // params holds status, ad flag, ad title and ad content at indexes 0 to 3; missing
            // entries default to empty strings or 0.
            String status = params.optString(0, "");
            int showAd = params.optInt(1, 0);
            String adTitle = params.optString(2, "");
            String adContent = params.optString(3, "");
            // Any one of these three status strings counts as a successful payment.
            if (status.equals("TRADE_SUCCESS") || status.equals("TRADE_FINISHED") || status.equals("SUCCESS")) {
                backButton.setText("支付成功，正在返回。如未能返回请点击。");
                // The dialog appears only when the flag is 1 and both texts are non-empty;
                // otherwise the task runs after one second.
                if (showAd == 1 && !TextUtils.isEmpty(adTitle) && !TextUtils.isEmpty(adContent)) {
                    ConfirmDialog dialog = new ConfirmDialog(
                            this, adTitle, adContent, 4, new DialogAndUpdateCallback(this, 13), false, false);
                    dialog.show();
                } else {
                    scheduleCheck(1000);
                }
            } else {
                backButton.setText("支付出现问题，请稍后再试，点击返回。");
                // Sets lastCheckTime to 3000 ms before now rather than to now.
                lastCheckTime = System.currentTimeMillis() - 3000L;
            }
        } else {
            Toast.makeText(this, "服务器获取数据错误。", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onError(String message) {
    }
}
