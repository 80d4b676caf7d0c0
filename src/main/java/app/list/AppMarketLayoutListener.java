/*
 * Closes the activity's loading dialog on the list view's first global layout pass; the listener
 * removes itself from the view tree observer first, so later layout passes do nothing.
 */
package app.list;

import android.app.Dialog;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import com.brineria.xxyydctbx.mine.AppMarketActivity;

public final class AppMarketLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final AppMarketActivity activity;
    public final ListView listView;

    public AppMarketLayoutListener(AppMarketActivity appMarketActivity, ListView listView) {
		this.activity = appMarketActivity;
		this.listView = listView;
	}

	@Override
	public final void onGlobalLayout() {
		ListView listView1 = this.listView;
		ViewTreeObserver observer = listView1.getViewTreeObserver();
		observer.removeOnGlobalLayoutListener(this);
		AppMarketActivity activity = this.activity;
		Dialog dialog = activity.loadingDialog;
		// If no dialog is held, only the listener removal takes effect.
		if (dialog != null) {
			dialog.dismiss();
			activity.loadingDialog = null;
		}
	}
}
