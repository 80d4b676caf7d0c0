package welcome;

import android.app.Dialog;
import android.content.DialogInterface;

import common.OrderItem;

/** The first-run agreement dialog was cancelled: its callback hears it (kind 1). */
public final class AgreementCancelListener implements DialogInterface.OnCancelListener {
    public final OrderItem orderItem;
    public final int kind;

    public AgreementCancelListener(OrderItem orderItem, int kind) {
        this.orderItem = orderItem;
        this.kind = kind;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        switch (kind) {
            default:
                orderItem.callback.onCancel((Dialog) dialog);
                return;
        }
    }
}
