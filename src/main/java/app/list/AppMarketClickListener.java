/*
 * Handles taps in the app-market list, with the action type fixed at construction. Type 0 starts
 * an in-app APK download for the tapped row's WordItem tag. Type 1 opens the app market using that
 * item's fields. Any other type reads the tag as a URL string and opens it with a view intent.
 * Every branch casts the adapter's activity to AppMarketActivity, so this listener only works
 * inside that screen.
 */
package app.list;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.brineria.xxyydctbx.mine.AppMarketActivity;
import com.brineria.xxyydctbx.utilities.UpdateAppManager;

import callback.TaskCallback;
import app.util.AppUtils;

public final class AppMarketClickListener implements View.OnClickListener {

	public final ListAdapter owner;

	/**
	 * 0 downloads, 1 opens the market, and every other value treats the view tag as a URL.
	 */
	public final int actionType;

	public AppMarketClickListener(ListAdapter join, int type) {
		actionType = type;
		owner = join;
	}

	@Override
	public final void onClick(View v) {
		final ListAdapter owner = this.owner;

		switch (actionType) {
		case 0: {
			final WordItem tag = (WordItem) v.getTag();
			AppMarketActivity a = (AppMarketActivity) owner.activity;
			String path = tag.apkUrl;
			String file = tag.apkFileName;
			a.getClass();
			if (TextUtils.isEmpty(path)) {
				Toast.makeText(a, "更新地址无效", Toast.LENGTH_SHORT)
						.show();
			} else {
				// Only one download runs per activity: a previous manager is cancelled and dropped
				// before the new one is stored in the shared field.
				if (a.updateManager != null) {
					a.updateManager.cancel();
					a.updateManager = null;
				}
				a.updateManager = new UpdateAppManager(a, path, file);
				a.updateManager.listener = new TaskCallback(12);
				a.updateManager.startDownload(false);
			}
		}
			break;

		case 1: {
			final WordItem tag = (WordItem) v.getTag();
			AppMarketActivity a = (AppMarketActivity) owner.activity;
			AppUtils.openAppMarket(a, tag.packageName, tag.level,
					tag.count, tag.rank, tag.score, tag.flag);
		}
			break;

		default: {
			// Here the tag must be a String; a WordItem tag would throw ClassCastException.
			String url = (String) v.getTag();
			Uri content_url = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
			AppMarketActivity a = (AppMarketActivity) owner.activity;
			a.startActivity(intent);
		}
		}
	}
}
