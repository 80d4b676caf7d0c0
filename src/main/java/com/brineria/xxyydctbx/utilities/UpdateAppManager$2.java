package com.brineria.xxyydctbx.utilities;

import viewtasks.PayStatusTask;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

class UpdateAppManager$2 extends BroadcastReceiver {
    public final UpdateAppManager manager;

    public UpdateAppManager$2(UpdateAppManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // 查询当前下载任务的状态
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(manager.downloadId);
        Cursor c = manager.downloadManager.query(query);
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            if (status == DownloadManager.STATUS_FAILED) {
                if (manager.listener != null) {
                    UpdateAppManager.runOnMainThread(new UpdateRunnable(this, 2));
                }
                c.close();
                context.unregisterReceiver(manager.receiver);
                manager.receiver = null;
            } else if (status == DownloadManager.STATUS_SUCCESSFUL) {
                manager.downloading = false;
                if (manager.listener != null) {
                    // 通知进度完成及下载成功
                    UpdateAppManager.runOnMainThread(new UpdateRunnable(this, 0));
                    UpdateAppManager.runOnMainThread(new UpdateRunnable(this, 1));
                    // 安装APK
                    // 使用DownloadManager.getUriForDownloadedFile获取文件Uri
                    Uri apkUri = manager.downloadManager.getUriForDownloadedFile(manager.downloadId);
                    Context installContext = manager.context; // 保存上下文引用
                    String authority = installContext.getPackageName() + ".fileprovider";
                    try {
                        // 复制到缓存目录后通过FileProvider获取Uri
                        apkUri = FileProvider.getUriForFile(installContext, authority,
                                manager.copyUriToCache(installContext, apkUri));

                        Intent intentC = new Intent(Intent.ACTION_VIEW);
                        intentC.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        intentC.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        installContext.startActivity(intentC);
                    } catch (Exception e) {
                        Log.e("installApk", "安装失败", e);
                        UpdateAppManager.runOnMainThread(new PayStatusTask(manager, 19, e));
                    }
                }
                c.close();
                context.unregisterReceiver(manager.receiver);
                manager.receiver = null;
            }
        }
        if (!c.isClosed()) c.close();
    }
}
