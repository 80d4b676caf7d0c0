package AdapterCallbacks;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.brineria.xxyydctbx.WelcomeActivity;

import app.auth.ItemClickHandler;
import app.list.CourseListItem;
import dialogs.DialogCallback;
import state.AppState;

/** Answers of confirm dialogs raised from list rows; kind says which. */
public final class ConfirmCallback implements DialogCallback {
    public final Object owner;
    public final int kind;
    public final Object item;

    public ConfirmCallback(Object owner, int kind, Object item) {
        this.owner = owner;
        this.kind = kind;
        this.item = item;
    }

    @Override
    public void onButtonClick(Dialog dialog, int which) {
        switch (kind) {
            default: {
                // "切换课本" from an order: OK makes the order's book the current one and starts over
                dialog.dismiss();
                if (which != 1) {
                    return;
                }
                Activity activity = ((ItemClickHandler) owner).activity;
                AppState.setBookId(((CourseListItem) item).bookId);
                Intent intent = new Intent(activity.getApplicationContext(), WelcomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("Restart", 1);
                activity.startActivity(intent);
                return;
            }
        }
    }

    @Override
    public void onCancel(Dialog dialog) {
        dialog.dismiss();
    }
}
