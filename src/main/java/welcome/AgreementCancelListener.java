package welcome;

import android.app.Dialog;
import android.content.DialogInterface;

import common.OrderItem;

/** The first-run agreement dialog was cancelled: its callback hears it (kind 1). */
public final class AgreementCancelListener implements DialogInterface.OnCancelListener {
    public final OrderItem termsDialog;
    public final int kind;

    public AgreementCancelListener(OrderItem termsDialog, int kind) {
        this.termsDialog = termsDialog;
        this.kind = kind;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        switch (kind) {
            default:
                termsDialog.callback.onCancel((Dialog) dialog);
                return;
        }
    }
}
