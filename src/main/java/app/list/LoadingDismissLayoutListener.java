package app.list;

import android.app.Dialog;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

import com.brineria.xxyydctbx.mine.OrderHistoryActivity;
import com.brineria.xxyydctbx.mine.SelectBookActivity;

/**
 * Global-layout listeners that close a screen's loading indicator once its list has been laid
 * out; each removes itself on the first pass. kind says which screen.
 */
public final class LoadingDismissLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final Object target;
    public final int kind;

    public LoadingDismissLayoutListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onGlobalLayout() {
        switch (kind) {
            case 2: {
                // OrderHistoryActivity: the order list
                OrderHistoryActivity activity = (OrderHistoryActivity) target;
                activity.orderList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Dialog dialog = activity.loadingDialog;
                if (dialog != null) {
                    dialog.dismiss();
                    activity.loadingDialog = null;
                }
                return;
            }
            default: {
                // SelectBookActivity (through the tapped cell's NavBackListener): the book grid
                SelectBookActivity activity = ((NavBackListener) target).activity;
                activity.booksGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                PopupWindow popupWindow = activity.popupWindow;
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    activity.popupWindow = null;
                }
                return;
            }
        }
    }
}
