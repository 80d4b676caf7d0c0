/*
 * Screen that WeChat returns to after a payment, which shows the outcome on the back button. On
 * success it waits one second and runs AppItemTag mode 0 to query the order. On failure or cancel
 * it schedules a relaunch of WelcomeActivity through AppItemTag mode 1. onResponse handles message
 * type 111, the same number passed to the order query; it either restarts after one second or
 * shows a ConfirmDialog instead.
 */
package com.brineria.xxyydctbx.wxapi;

import dialogs.ConfirmDialog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.Toast;

import app.auth.ClickDispatcher;

import callbacks.DialogAndUpdateCallback;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.brineria.xxyydctbx.R;
import com.brineria.xxyydctbx.application.MainApp;
import com.brineria.xxyydctbx.bases.BaseActivity;

import listener.ApiResponseListener;

import state.AppState;

import org.json.JSONArray;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler, ApiResponseListener {

    public IWXAPI api;
    public long lastPayTime;
    public Button backButton;
    public static final int initialCode = 0;

    /**
     * The no-argument Handler binds to the calling thread's looper, so this must run on a looper
     * thread such as the UI thread. milis is the delay in milliseconds.
     */
    public void scheduleRestart(int milis){
        Handler mHandler = new Handler();
        mHandler.postDelayed(new AppItemTag(this,1), milis);
        lastPayTime=System.currentTimeMillis();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpay_result);

        backButton=findViewById(R.id.ButtonBack);
        backButton.setOnClickListener(new ClickDispatcher(this,7));

        api = WXAPIFactory.createWXAPI(this, AppState.App_ID);

        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    public void onResp(BaseResp resp) {
        // Only pay replies are handled. Error codes other than OK, COMM and USER_CANCEL leave the
        // button text unchanged and schedule nothing.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            int code=resp.errCode;
            if(code==BaseResp.ErrCode.ERR_OK){
                backButton.setText("正在支付，请稍候......");
                Handler mHandler = new Handler();
                mHandler.postDelayed(new AppItemTag(this,0), 1000);
                return;
            }
            if(code==BaseResp.ErrCode.ERR_COMM){
                backButton.setText("支付失败，正在返回。如未能返回请点击。");
                scheduleRestart(1000);
                return;
            }
            if(code==BaseResp.ErrCode.ERR_USER_CANCEL){
                backButton.setText("支付取消，正在返回。如未能返回请点击。");
                scheduleRestart(1000);
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences gs = MainApp.getInstance().getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE);
        // When SHOULD_GO_LOGIN in YSMJFiles is stored as 1, every resume schedules a restart after
        // 500 ms; a missing key reads as 0.
        int paySuccess = gs.getInt(
                "SHOULD_GO_LOGIN", 0);
        if (paySuccess == 1)
            scheduleRestart(500);
    }

    @Override
    public void onResponse(int nMessageType, String errorString, JSONArray result) {
        if (nMessageType == 111) {
            // The opt accessors return the given defaults for missing indexes, so a short array
            // reads as an empty type, count 0 and empty texts, and falls into the failure branch.
            String infoType=result.optString(0,"");
            int maxCount=result.optInt(1,0);
            String showTitle= result.optString(2,"");
            String showContent=result.optString(3,"");
            if(infoType.equals("SUCCESS")) {
                backButton.setText("支付成功，正在返回。如未能返回请点击。");
                // For example, ["SUCCESS", 1, "t", "c"] shows the dialog and does not restart
                // here, while ["SUCCESS", 2, "t", "c"] restarts after 1000 ms.
                if((maxCount==1)&&(!TextUtils.isEmpty(showTitle))&&(!TextUtils.isEmpty(showContent))){
                    ConfirmDialog gj=new ConfirmDialog(this, showTitle, showContent, 4, new DialogAndUpdateCallback(this,12), false,false);
                    gj.show();
                }else{
                    scheduleRestart(1000);
                }
            }else{
                backButton.setText("支付出现问题，请稍后再试，点击返回。");
                // Here lastPayTime is set 3000 ms before now, whereas scheduleRestart stores the
                // current time.
                lastPayTime=System.currentTimeMillis()-3000;
                return;
            }
        }else{
            Toast.makeText(this,"服务器获取数据错误。",Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onError(String toastText) {
    }
}
