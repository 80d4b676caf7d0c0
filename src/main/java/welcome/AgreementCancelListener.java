package welcome;

import android.app.Dialog;
import android.content.DialogInterface;

import common.TermsDialog;

/** The first-run agreement dialog was cancelled: its callback hears it (kind 1). */
public final class AgreementCancelListener implements DialogInterface.OnCancelListener {
    public final TermsDialog termsDialog;
    public final int kind;

    public AgreementCancelListener(TermsDialog termsDialog, int kind) {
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
