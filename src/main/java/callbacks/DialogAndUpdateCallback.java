package callbacks;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Toast;

import com.brineria.xxyydctbx.aliapi.AlipayresultActivity;
import com.brineria.xxyydctbx.mine.UserCenterActivity;
import com.brineria.xxyydctbx.utilities.UpdateListener;
import com.brineria.xxyydctbx.wxapi.WXPayEntryActivity;

import java.io.File;

import app.list.MenuItemClickListener;
import app.util.AppUtils;
import dialogs.DialogCallback;
import state.AppState;

/** Dialog and download callbacks of the pay-result and user-centre screens; kind says which. */
public final class DialogAndUpdateCallback implements DialogCallback, UpdateListener {
    public final Object target;
    public final int kind;

    public DialogAndUpdateCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onButtonClick(Dialog dialog, int which) {
        switch (kind) {
            case 12:
            case 13: {
                // the server's dialog after a confirmed payment (WXPayEntryActivity 12,
                // AlipayresultActivity 13): button 1 saves the pay status and acts on it, any other
                // goes back after a second
                if (which == 1) {
                    AppState.setPayStatus(1);
                    AppUtils.refreshPayStatus((Activity) target);
                } else if (kind == 12) {
                    ((WXPayEntryActivity) target).scheduleRestart(1000);
                } else {
                    ((AlipayresultActivity) target).scheduleCheck(1000);
                }
                return;
            }
            default: {
                // user centre "清除缓存": OK (button 1) deletes what the app keeps under its files
                // folder: the books (units, videos, audio, covers), the app folder and the ads
                if (which == 1) {
                    File[] files = ((MenuItemClickListener) target).activity.getFilesDir().listFiles();
                    for (int i = 0; files != null && i < files.length; i++) {
                        String name = files[i].getName();
                        if (name.startsWith("book") || name.equals("app") || name.equals("adv")) {
                            deleteTree(files[i]);
                        }
                    }
                }
                return;
            }
        }
    }

    /** Deletes a file, or a folder with all it holds. */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteTree(children[i]);
        }
        file.delete();
    }

    @Override
    public void onCancel(Dialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onSuccess() {
        switch (kind) {
            default:
                // the update is downloaded: the row's bar already stands at 100 and
                // UpdateAppManager opens the installer
                return;
        }
    }

    @Override
    public void onProgress(int percent) {
        switch (kind) {
            default:
                // user centre update download: the bar added to the "下载更新" row
                ((UserCenterActivity) target).progressBar.setProgress(percent);
                return;
        }
    }

    @Override
    public void onError(Throwable t) {
        switch (kind) {
            default:
                Toast.makeText((UserCenterActivity) target, t.getMessage(), Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
