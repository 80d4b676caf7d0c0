/*
 * Reacts to the buttons of the update dialog, using the update details captured at construction.
 * Button 1 opens the app market for this package with the numeric fields. Button 0 downloads the
 * APK in-app and inserts a horizontal progress bar into the activity's headerLayout. Button 2
 * opens infoUrl with a view intent. Cancelling the dialog and any other button id do nothing.
 */
package app.list;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import callbacks.DialogAndUpdateCallback;
import com.brineria.xxyydctbx.mine.UserCenterActivity;
import com.brineria.xxyydctbx.utilities.UpdateAppManager;

import app.util.AppUtils;
import dialogs.DialogCallback;

public final class UpdateDialogListener implements DialogCallback {

	public final UserCenterActivity activity;

	public final int versionCode,type, fileSize, flags , mode;

	public final String infoUrl, downloadUrl, fileName;

	public UpdateDialogListener(UserCenterActivity a, int versionCode, int type, int fileSize,
	int flags , int mode , String downloadUrl, String fileName, String infoUrl) {
		activity = a;
		this.versionCode = versionCode;
		this.type = type;
		this.fileSize = fileSize;
		this.flags = flags ;
		this.mode = mode;
		this.downloadUrl = downloadUrl;
		this.fileName = fileName;
		this.infoUrl = infoUrl;
	}

	@Override
	public final void onCancel(Dialog dialog) {
	}

	@Override
	public final void onButtonClick(Dialog dialog, int buttonId) {
		if (buttonId == 1) {
			AppUtils.openAppMarket(activity, "com.brineria.xxyydctbx", versionCode, type, fileSize, flags, mode);
		} else {
			final UserCenterActivity a = activity;
			if (buttonId == 0) {
				a.getClass();
				String url = downloadUrl;
				if (TextUtils.isEmpty(url)) {
					Toast.makeText(a, "更新地址无效", Toast.LENGTH_SHORT).show();
				} else {					
					// The bar is built in code and appended to headerLayout, which
					// MenuItemClickListener sets to the tapped row before querying updates; a null
					// headerLayout would throw at addView.
					a.progressBar = new ProgressBar(a, null, android.R.attr.progressBarStyleHorizontal); 
					a.progressBar.setMax(100);
					a.progressBar.setProgress(0);
					a.progressBar.setVisibility(View.VISIBLE);
					ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					// 24dp side margins are converted to pixels for the device density.
					params.setMargins(AppUtils.dpToPx(a, 24f), 0, AppUtils.dpToPx(a, 24f), 0);
					a.progressBar.setLayoutParams(params);
					a.headerLayout.addView(a.progressBar);
					// Cancel any running download first so only one manager occupies the shared
					// field.
					if (a.updateManager != null)
					{
						a.updateManager.cancel();
						a.updateManager = null;
					}
					a.updateManager = new UpdateAppManager(a, url, fileName);
					a.updateManager.listener = new DialogAndUpdateCallback(a, 29);
					a.updateManager.startDownload(true);
				}
			} else if (buttonId == 2) {
				Uri content_url = Uri.parse(infoUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
				a.startActivity(intent);
			}
		}
	}
}
