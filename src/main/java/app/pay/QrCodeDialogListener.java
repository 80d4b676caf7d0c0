/*
 * Reacts to the buttons of payment-result dialogs on the QR payment screen. Both action branches
 * behave identically. Button 1 records pay status 1 in AppState and refreshes the activity's pay
 * status, while any other button makes the activity return after a delay of 1000.
 */
package app.pay;

import android.app.Dialog;

import com.brineria.xxyydctbx.pay.QcodepayActivity;

import state.AppState;

import app.util.AppUtils;

import dialogs.DialogCallback;

public final class QrCodeDialogListener implements DialogCallback {
    public final int action;
    public final QcodepayActivity activity;

    public QrCodeDialogListener(final QcodepayActivity activity, final int action) {
        this.action = action;
        this.activity = activity;
    }

    private final void onDialogHidden(final Dialog dialog) {
    }

    private final void onDialogShown(final Dialog dialog) {
    }

    @Override
    public final void onCancel(final Dialog dialog) {
        int action = this.action;
    }

    @Override
    public final void onButtonClick(final Dialog dialog, final int which) {
        final QcodepayActivity wechatAliActivity = this.activity;
        switch (this.action) {
            case 0:
                if (which == 1) {
                    AppState.setPayStatus(1);
                    AppUtils.refreshPayStatus(wechatAliActivity);
                } else {
                    int payState = QcodepayActivity.DEFAULT_STATE;
                    wechatAliActivity.returnAfterDelay(1000);
                }
                break;
            default:
                if (which == 1) {
                    AppState.setPayStatus(1);
                    AppUtils.refreshPayStatus(wechatAliActivity);
                } else {
                    int payState = QcodepayActivity.DEFAULT_STATE;
                    wechatAliActivity.returnAfterDelay(1000);
                }
                break;
        }
    }
}
