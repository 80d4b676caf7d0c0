/*
 * Runs one of three timed flows chosen by mode. Modes 0 and 1 belong to WelcomeActivity and mode 2
 * to AlipayresultActivity. Mode 0 only marks data ready when it ends. Mode 1 updates the
 * activity's close text on each tick, and when it ends it cancels the stored ad countdown, marks
 * the config ready, shows a waiting dialog and calls goToMainIfReady. Mode 2 rewrites the back
 * button text on each tick and queries the Alipay order when it ends. The readiness flags are
 * fields on WelcomeActivity that other code also sets before goToMainIfReady.
 */
package welcome;

import android.os.CountDownTimer;
import android.view.View;

import app.api.ApiClient;
import app.auth.ClickDispatcher;
import app.util.AppUtils;

import com.brineria.xxyydctbx.WelcomeActivity;
import com.brineria.xxyydctbx.aliapi.AlipayresultActivity;
import com.brineria.xxyydctbx.bases.BaseActivity;

import java.util.Locale;

public final class PaymentCountdownTimer extends CountDownTimer {
    public final int mode;
    public final BaseActivity activity;
    @Override
    public final void onTick(long millisUntilFinished) {
        switch (mode) {
            case 0: {
                break;
            }
            case 1: {
                WelcomeActivity my = (WelcomeActivity) activity;
                // Skips the update once the activity is no longer alive or a start is already
                // pending, so a leaving screen is not modified.
                if(!AppUtils.isActivityAlive(my) || my.hasPendingStart) {
                    break;
                }
                my.closeText.setText(String.format(Locale.getDefault(), "", millisUntilFinished / 1000));
                break;
            }
            default: {
                // The seconds are truncated to an int, so 4,200 ms gives 4.
                String string = "" + (int) (millisUntilFinished / 1000) + "）秒，不要退出本页面。";
                ((AlipayresultActivity) activity).backButton.setText(string);
                break;
            }
        }
    }

    @Override
    public final void onFinish() {
        switch (mode) {
            case 0: {
                WelcomeActivity my = (WelcomeActivity) activity;
                my.dataReady = true;
                WelcomeActivity.goToMainIfReady(my);
                break;
            }
            case 1: {
                WelcomeActivity my = (WelcomeActivity) activity;
                // Cancels the activity's stored ad countdown if one is set, so it fires no further
                // callbacks.
                CountDownTimer cdt = my.adCountdown;
                if(cdt != null) {
                    cdt.cancel();
                }
                // Nothing changes if the activity is gone or a start is pending, including
                // configReady.
                if(AppUtils.isActivityAlive(my) && !my.hasPendingStart) {
                    my.closeText.setText("");
                    my.configReady = true;
                    // A new waiting dialog is created only when none is showing, which avoids
                    // stacking dialogs.
                    if(my.loadingDialog == null || !my.loadingDialog.isShowing()) {
                        my.loadingDialog = BaseActivity.showWaitingDialog(my, "");
                    }
                    WelcomeActivity.goToMainIfReady(my);
                }
                break;
            }
            default: {
                // The order query is handed the result activity, which receives the outcome.
                new ApiClient().queryAliPayOrder(String.valueOf(112), (AlipayresultActivity) activity);
                break;
            }
        }
    }

    // Alipay result page countdown
    public PaymentCountdownTimer(AlipayresultActivity activity) {
        // Runs for 5 seconds with 1-second ticks, so it gives about five tick callbacks.
        super(5000, 1000);
        this.mode = 2;  // alipay related
        this.activity = activity;
    }

    // Welcome page countdown
    public PaymentCountdownTimer(WelcomeActivity cdt, int mode) {
        // Mode 1 runs for 8 seconds and any other mode for 4 seconds, with 1-second ticks in both.
        super((mode == 1) ? 8000 : 4000, 1000);
        this.mode = mode;
        switch(mode) {
            case 1: {
                activity = cdt;
                // Sets the label before the first tick arrives, using 8 to match the 8-second
                // duration.
                long initCountdownSeconds = 8L;
                cdt.closeText.setText(String.format(Locale.getDefault(), "", initCountdownSeconds));
                // Clicks on the close text go to a ClickDispatcher built with this timer and code
                // 14.
                cdt.closeText.setOnClickListener(new ClickDispatcher(this, 14));
                cdt.closeText.setVisibility(View.VISIBLE);
                break;
            }
            default: {
                // Both branches assign the final activity field, as Java requires in every
                // constructor path.
                activity = cdt;
                break;
            }
        }
    }
}
