package callback;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.brineria.xxyydctbx.application.MainApp;

import com.brineria.xxyydctbx.utilities.FileCallback;
import com.brineria.xxyydctbx.utilities.UpdateListener;

import java.io.File;

import dialogs.DialogCallback;

/** Callbacks that need no screen of their own; kind says which. */
public final class TaskCallback implements DialogCallback, FileCallback, UpdateListener {
    public final int kind;

    public TaskCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onButtonClick(Dialog dialog, int which) {
        switch (kind) {
            case 13:
                // user centre "退出App": OK (button 1) leaves the app
                if (which == 1) {
                    MainApp.exitApp();
                }
                return;
            default:
                // user centre "注销账号": OK (button 1) drops the saved user and book, so the next
                // start is a first run, then leaves the app
                if (which == 1) {
                    MainApp.getInstance().getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE).edit()
                            .remove("UserID").remove("UserIndex").remove("AlreadyLogin")
                            .remove("BookID").remove("UnitID").remove("WordID").commit();
                    MainApp.exitApp();
                }
                return;
        }
    }

    @Override
    public void onCancel(Dialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onFileReady(File file) {
        switch (kind) {
            default:
                // the book's file is in files/app/ (WelcomeActivity); the book pages read it there
                Log.i("WelcomeActivity", "book file ready: " + file.getPath());
                return;
        }
    }

    @Override
    public void onSuccess() {
        switch (kind) {
            default:
                // market app downloaded: UpdateAppManager opens the installer next
                Toast.makeText(MainApp.appContext, "下载完成，正在安装。", Toast.LENGTH_SHORT).show();
                return;
        }
    }

    @Override
    public void onProgress(int percent) {
        switch (kind) {
            default:
                // the market download shows its progress in the system notification
                Log.i("AppMarket", "download " + percent + "%");
                return;
        }
    }

    @Override
    public void onError(Throwable t) {
        switch (kind) {
            default:
                Toast.makeText(MainApp.appContext, t.getMessage(), Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
