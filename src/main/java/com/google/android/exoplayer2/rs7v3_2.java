package com.google.android.exoplayer2;

import android.app.Dialog;

import com.brineria.xxyydctbx.utilities.UpdateListener;

import dialogs.DialogCallback;

/** Dialog and download callbacks of the pay-result and user-centre screens; kind says which. */
public final class rs7v3_2 implements DialogCallback, UpdateListener {
    public final Object target;
    public final int kind;

    public rs7v3_2(Object target, int kind) {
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
                    state.AppState.setPayStatus(1);
                    app.util.AppUtils.refreshPayStatus((android.app.Activity) target);
                } else if (kind == 12) {
                    ((com.brineria.xxyydctbx.wxapi.WXPayEntryActivity) target).scheduleRestart(1000);
                } else {
                    ((com.brineria.xxyydctbx.aliapi.AlipayresultActivity) target).scheduleCheck(1000);
                }
                return;
            }
            case 28: {
                // user centre "清除缓存": OK (button 1) deletes what the app keeps under its files
                // folder: the books (units, videos, audio, covers), the app folder and the ads
                if (which == 1) {
                    java.io.File[] files = ((app.list.MenuItemClickListener) target).activity.getFilesDir().listFiles();
                    for (int i = 0; files != null && i < files.length; i++) {
                        String name = files[i].getName();
                        if (name.startsWith("book") || name.equals("app") || name.equals("adv")) {
                            deleteTree(files[i]);
                        }
                    }
                }
                return;
            }
            default:
                throw new IllegalStateException("unknown kind " + kind);
        }
    }

    /** Deletes a file, or a folder with all it holds. */
    private static void deleteTree(java.io.File file) {
        java.io.File[] children = file.listFiles();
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
            case 29:
                // the update is downloaded: the row's bar already stands at 100 and
                // UpdateAppManager opens the installer
                return;
            default:
                throw new IllegalStateException("unknown kind " + kind);
        }
    }

    @Override
    public void onProgress(int percent) {
        switch (kind) {
            case 29:
                // user centre update download: the bar added to the "下载更新" row
                ((com.brineria.xxyydctbx.mine.UserCenterActivity) target).progressBar.setProgress(percent);
                return;
            default:
                throw new IllegalStateException("unknown kind " + kind);
        }
    }

    @Override
    public void onError(Throwable t) {
        switch (kind) {
            case 29:
                android.widget.Toast.makeText((com.brineria.xxyydctbx.mine.UserCenterActivity) target, t.getMessage(), android.widget.Toast.LENGTH_SHORT).show();
                return;
            default:
                throw new IllegalStateException("unknown kind " + kind);
        }
    }
}
