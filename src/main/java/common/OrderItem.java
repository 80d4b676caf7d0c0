package common;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.brineria.xxyydctbx.R;

import dialogs.DialogCallback;

/**
 * The first-run dialog that asks the user to agree to the app's terms (the message comes with
 * reply 91). Its buttons close it and tell the callback: 1 = agree, 0 = disagree. The caller sets
 * the view as the dialog's content and shows it.
 */
public final class OrderItem {
    public final Dialog dialog;
    public final View view;
    public final DialogCallback callback;

    public OrderItem(Activity activity, String message, DialogCallback callback) {
        this.callback = callback;
        dialog = new Dialog(activity, R.style.DialogWaiting);
        dialog.setOwnerActivity(activity);
        view = View.inflate(activity, R.layout.dialog_agreement, null);
        ((TextView) view.findViewById(R.id.tvAgreementText)).setText(message);
        view.findViewById(R.id.btAgree).setOnClickListener(v -> click(1));
        view.findViewById(R.id.btDisagree).setOnClickListener(v -> click(0));
    }

    private void click(int which) {
        dialog.dismiss();
        callback.onButtonClick(dialog, which);
    }
}
