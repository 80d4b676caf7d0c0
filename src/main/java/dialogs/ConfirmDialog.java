package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brineria.xxyydctbx.R;

/**
 * A message dialog with one (style 1: button 1), two (style 4: buttons 0 and 1) or three
 * (style 6: buttons 0, 1 and 2) buttons; each button tells the callback its index.
 */
public final class ConfirmDialog {
    public final Dialog dialog;
    private final Button[] buttons = new Button[3];
    private final DialogCallback callback;
    private final boolean dismissOnClick;

    public ConfirmDialog(Activity activity, String title, String msg, int style, DialogCallback callback,
                         boolean cancelable, boolean dismissOnClick) {
        this(activity, title, msg, style, callback, cancelable, dismissOnClick, false, cancelable);
    }

    /**
     * showClose adds a close button that cancels the dialog even when it is not cancelable;
     * cancelOnTouchOutside lets a tap outside cancel a cancelable one.
     */
    public ConfirmDialog(Activity activity, String title, String msg, int style, DialogCallback callback,
                         boolean cancelable, boolean dismissOnClick, boolean showClose, boolean cancelOnTouchOutside) {
        this.callback = callback;
        this.dismissOnClick = dismissOnClick;
        dialog = new Dialog(activity, R.style.DialogWaiting);
        dialog.setOwnerActivity(activity);
        View content = View.inflate(activity, R.layout.dialog_confirm, null);
        ((TextView) content.findViewById(R.id.tvTitle)).setText(title);
        ((TextView) content.findViewById(R.id.tvMessage)).setText(msg);
        int[] ids = {R.id.btCancel, R.id.btOk, R.id.btThird};
        for (int i = 0; i < 3; i++) {
            final int which = i;
            buttons[i] = content.findViewById(ids[i]);
            buttons[i].setOnClickListener(v -> click(which));
        }
        buttons[0].setVisibility(style >= 4 ? View.VISIBLE : View.GONE);
        buttons[2].setVisibility(style >= 6 ? View.VISIBLE : View.GONE);
        View close = content.findViewById(R.id.ivClose);
        close.setVisibility(showClose ? View.VISIBLE : View.GONE);
        close.setOnClickListener(v -> dialog.cancel());
        dialog.setContentView(content);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable && cancelOnTouchOutside);
        dialog.setOnCancelListener(d -> callback.onCancel(dialog));
    }

    private void click(int which) {
        if (dismissOnClick) {
            dialog.dismiss();
        }
        callback.onButtonClick(dialog, which);
    }

    public Button getButton(int which) {
        return buttons[which];
    }

    public void show() {
        dialog.show();
    }
}
