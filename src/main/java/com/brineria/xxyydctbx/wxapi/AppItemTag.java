/*
 * Runnable that the pay result screen posts with a delay: mode 0 asks ApiClient for the WeChat pay
 * order and passes the activity in as the callback, and any other mode relaunches WelcomeActivity.
 */
package com.brineria.xxyydctbx.wxapi;

import android.content.Intent;

import com.brineria.xxyydctbx.WelcomeActivity;

import app.api.ApiClient;

public final class AppItemTag implements Runnable {
    public final int mode;
    public final WXPayEntryActivity activity;

    public AppItemTag(WXPayEntryActivity act,int showMode){
        super();
        mode=showMode;
        activity=act;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                ApiClient getMyMoney = new ApiClient();
                getMyMoney.queryWeChatPayOrder(String.valueOf(111), activity);
                break;
            }
            default: {
                // NEW_TASK together with CLEAR_TASK clears the existing task, so WelcomeActivity
                // starts as its new root and receives the extra Restart=1.
                Intent intent = new Intent(activity.getApplicationContext(), WelcomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("Restart", 1);
                activity.startActivity(intent);
                break;
            }
        }
    }
}
