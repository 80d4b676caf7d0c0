package dialogs;

import android.app.Dialog;

/** Hears a ConfirmDialog: which button was pressed (0, 1 or 2), or that it was cancelled. */
public interface DialogCallback {
    void onButtonClick(Dialog dialog, int which);

    void onCancel(Dialog dialog);
}
