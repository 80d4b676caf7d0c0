/*
 * Handles the buttons and cancellation of an app-update dialog shown by MainActivity, using update
 * parameters captured at construction. Button 1 sends the user to the app market, button 0 starts
 * an in-app download through a fresh UpdateAppManager stored on the activity, and button 2 opens
 * webUrl for viewing. When actionType is 2, cancelling the dialog, or a button value other than 0,
 * 1 or 2, dismisses it, finishes the activity and exits the app.
 */
package app.dictation;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.brineria.xxyydctbx.Main.MainActivity;
import com.brineria.xxyydctbx.application.MainApp;
import com.brineria.xxyydctbx.utilities.UpdateAppManager;

import dialogs.DialogCallback;
import app.util.AppUtils;

public final class UpdateDialogListener implements DialogCallback {
    public final int versionCode;
    public final MainActivity activity;
    public final String savePath;
    public final String downloadUrl;
    public final String webUrl;
    public final int fileSize;
    public final int currentVersion;
    public final int level;
    public final int mode;
    /**
     * Only the value 2 changes behaviour here: it ties closing the dialog to leaving the app,
     * while any other value lets a cancel pass with no action.
     */
    public final int actionType;

    public UpdateDialogListener(final MainActivity mainActivity, final int versionCodeParam,
            final int currentVersionParam, final int levelParam, final int fileSizeParam,
            final int modeParam, final String downloadUrlParam, final String savePathParam,
            final String webUrlParam, final int actionTypeParam) {
        activity = mainActivity;
        versionCode = versionCodeParam;
        currentVersion = currentVersionParam;
        level = levelParam;
        fileSize = fileSizeParam;
        mode = modeParam;
        downloadUrl = downloadUrlParam;
        savePath = savePathParam;
        webUrl = webUrlParam;
        actionType = actionTypeParam;
    }

    @Override
    public final void onCancel(final Dialog dialog) {
        // actionType 2: closing the dialog also closes the app
        if (actionType == 2) {
            dialog.dismiss();
            final MainActivity mainActivity = activity;
            mainActivity.finish();
            MainApp.exitApp();
        }
    }

    @Override
    public final void onButtonClick(final Dialog dialog, final int action) {
        if (action == 1) {
            AppUtils.openAppMarket(activity, "com.brineria.xxyydctbx", versionCode, currentVersion,
                    level, fileSize, mode);
        } else if (action == 0) {
            final MainActivity mainActivity = activity;
            // A null or empty download URL stops here with a short toast, before any existing
            // download is touched.
            if (TextUtils.isEmpty(downloadUrl)) {
                Toast.makeText(mainActivity, "\u66f4\u65b0\u5730\u5740\u65e0\u6548", Toast.LENGTH_SHORT).show();
                return;
            }
            // An earlier manager is cancelled and dropped first, so a repeated tap does not leave
            // the old download running alongside the new one.
            if (mainActivity.updateManager != null) {
                mainActivity.updateManager.cancel();
                mainActivity.updateManager = null;
            }
            mainActivity.updateManager = new UpdateAppManager(mainActivity, downloadUrl, savePath);
            // The listener is attached before startDownload so it is already in place when the
            // download begins reporting.
            mainActivity.updateManager.listener = new NewUnitResultHandler(mainActivity);
            mainActivity.updateManager.startDownload(true);
        } else if (action == 2) {
            // webUrl is parsed as given; ACTION_VIEW leaves the choice of app that opens it to the
            // system.
            final Uri webUri = Uri.parse(webUrl);
            final Intent intent = new Intent(Intent.ACTION_VIEW, webUri);
            activity.startActivity(intent);
        } else if (actionType == 2) {
            dialog.dismiss();
            final MainActivity mainActivity = activity;
            mainActivity.finish();
            MainApp.exitApp();
        }
    }
}
