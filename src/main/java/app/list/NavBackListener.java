/*
 * Handles taps on the book selection screen. Action 0 closes it; any other action treats the
 * tapped view as a TextView cell whose tag holds a book name. That cell becomes the only
 * highlighted one, a waiting popup replaces any earlier one, and a layout listener is registered
 * on the books grid. A signed request for the book name then goes to the client's executor, and
 * the client's primary value is kept in pendingNonce.
 */
package app.list;

import app.fetchtask.FetchTask;
import app.api.ApiClient;
import request.ApiRequest;
import app.util.AppUtils;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brineria.xxyydctbx.R;
import com.brineria.xxyydctbx.bases.BaseActivity;
import com.brineria.xxyydctbx.mine.SelectBookActivity;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

public final class NavBackListener implements View.OnClickListener {
    public final int action;
    public final SelectBookActivity activity;

    public NavBackListener(SelectBookActivity selectBookActivity, int i) {
		this.action = i;
		this.activity = selectBookActivity;
	}

	@Override
	public final void onClick(View view) {
		switch (this.action) {
			case 0 :
                this.activity.finish();
				return;
			default:
				// Reset every text cell, then highlight the tapped one and load its book list.
				int i = 0;
				SelectBookActivity selectBookActivity;
				while (true) {
					selectBookActivity = this.activity;
					// Every child of baseLayout is cast to a LinearLayout row, and when the loop
					// ends, selectBookActivity holds this.activity for the steps below.
					if (i >= selectBookActivity.baseLayout.getChildCount()) {
						break;
					}
					LinearLayout linearLayout1 = (LinearLayout) selectBookActivity.baseLayout.getChildAt(i);
					for (int i2 = 0; i2 < linearLayout1.getChildCount(); i2++) {
						if ((linearLayout1.getChildAt(i2) instanceof TextView)) {
							TextView textView = (TextView) linearLayout1.getChildAt(i2);
							textView.setBackgroundColor(Color.WHITE);
							// Each TextView in every row goes back to a white background and the
							// default text colour, so once the tapped cell is recoloured below it
							// is the only highlighted one.
							textView.setTextColor(selectBookActivity.getResources().getColor(R.color.colorAndroidText, null));
						}
					}
					i++;
				}
				TextView textView2 = (TextView) view;
				textView2.setTextColor(Color.WHITE);
				textView2.setBackgroundColor(selectBookActivity.getResources().getColor(R.color.colorPrimary, null));
				String str = (String) view.getTag();
				PopupWindow popupWindow = selectBookActivity.popupWindow;
				// An older popup is dismissed and dropped before a new one is made, so the field
				// holds at most one waiting popup; none is shown if the activity is no longer
				// alive.
				if (popupWindow != null) {
					popupWindow.dismiss();
					selectBookActivity.popupWindow = null;
				}
				if (AppUtils.isActivityAlive(selectBookActivity)) {
					selectBookActivity.popupWindow = BaseActivity.showWaitingPopup(selectBookActivity, "加载中...");
				}
				selectBookActivity.booksGrid.getViewTreeObserver().addOnGlobalLayoutListener(new LoadingDismissLayoutListener(this, 3));
				ApiClient apiClient = new ApiClient();
				String funcId = String.valueOf(108);
				HashMap hashMap = new HashMap();
				hashMap.put("funcid", funcId);
				hashMap.put("marketid", "A");
				hashMap.put("bookname", str);
				String body = apiClient.encodeSignedParams(hashMap, selectBookActivity);
				ApiRequest request = new ApiRequest(body, 3, false);
				FetchTask buildTask = new FetchTask("https://api.service.example/v3/bookdata/getbooklist", request, selectBookActivity, 4);
				((ExecutorService) apiClient.secondary).submit(buildTask);
				selectBookActivity.pendingNonce = (String) apiClient.primary;
		}
	}
}
