/*
 * Downloads an APK through the system DownloadManager and then opens the installer. startDownload
 * deletes the old file, queues the request, registers DownloadCompleteReceiver for the completion
 * broadcast and schedules a delayed PayStatusTask. The receiver looks up downloadId, reports
 * failure or success to listener on the main thread, copies the download into the cache directory
 * and starts an install intent through FileProvider. cancel unregisters the receiver, deletes the
 * cached copy and removes the queued download.
 */
package com.brineria.xxyydctbx.utilities;

import viewtasks.PayStatusTask;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class UpdateAppManager {
    public final String apkUrl;
    public final String apkFileName;
    public final Context context;
    /**
     * Created in startDownload; the receiver and cancel rely on it being set by then.
     */
    public DownloadManager downloadManager;
    public UpdateListener listener;
    /**
     * Holds the id returned by enqueue; the receiver filters its query by it and cancel removes
     * it.
     */
    public long downloadId;
    /**
     * Blocks a second enqueue while a download runs; only the receiver clears it, on a successful
     * download.
     */
    public boolean downloading = false;
    /**
     * Set to null after unregistering, so the null check in cancel avoids unregistering it a
     * second time.
     */
    public BroadcastReceiver receiver = new DownloadCompleteReceiver(this);

    public UpdateAppManager(Context context, String apkUrl, String apkFileName) {
        this.context = context;
        this.apkUrl = apkUrl;
        this.apkFileName = apkFileName;
    }

    /**
     * Lets code on background or broadcast threads call listener methods on the main thread.
     */
    public static void runOnMainThread(Runnable action) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(action);
    }

    /**
     * 将Uri指向的内容复制到缓存目录下的APK文件
     */
    public final File copyUriToCache(Context ctx, Uri uri) throws IOException {
        // The copy is written to the cache directory under apkFileName, and any earlier file of
        // that name is overwritten.
        File cachedFile = new File(ctx.getCacheDir(), apkFileName);
        try (InputStream is = ctx.getContentResolver().openInputStream(uri)) {
            // openInputStream can return null, so the null becomes an IOException for the caller's
            // catch.
            if (is == null) {
                throw new IOException("无法打开文件流");
            }
            try (FileOutputStream os = new FileOutputStream(cachedFile)) {
                byte[] buffer = new byte[1024];
                int len;
                // Copies 1 KB at a time until read returns -1 at end of stream.
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
            }
        }
        return cachedFile;
    }

    public final void cancel() {
        if (receiver != null) {
            // unregisterReceiver throws if the receiver is not registered; the error is logged,
            // the receiver stays non-null and the cleanup below still runs.
            try {
                context.unregisterReceiver(receiver);
                receiver = null;
            } catch (Exception e) {
                Log.e("UpdateAppManager", "unregisterReceiver error", e);
            }
        }
        // 删除缓存APK
        File cachedFile = new File(context.getCacheDir(), apkFileName);
        if (cachedFile.exists()) {
            if (!cachedFile.delete()) {
                Log.e("UpdateAppManager", "缓存APK删除失败: " + cachedFile.getAbsolutePath());
            }
        }
        if (downloadId != -1L && downloadManager != null) {
            downloadManager.remove(downloadId);
        }
    }

    public final void startDownload(boolean notifyOnlyOnCompletion) {
        // 检查下载地址是否有效
        if (apkUrl == null || apkUrl.isEmpty()) {
            if (listener != null) {
                runOnMainThread(new UpdateRunnable(this, 3));
            }
            return;
        }
        if (downloading) {
            return;
        }
        downloading = true;
        // 删除已存在的旧文件
        File oldFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkFileName);
        if (oldFile.exists()) {
            if (!oldFile.delete()) {
                Log.e("UpdateAppManager", "旧文件删除失败: " + oldFile.getAbsolutePath());
            }
        }
        Uri uri = Uri.parse(apkUrl);

        // 创建下载请求
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedOverRoaming(true);

        if (notifyOnlyOnCompletion) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION); // 仅完成时显示通知
        } else {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED); // 下载和完成都显示通知
        }

        // Only applied below Android 10, where this call still has an effect.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            request.setVisibleInDownloadsUi(false);
        }

        request.setTitle("应用更新");
        request.setDescription("正在下载新版本...");
        // 外置存储目录Android/data安卓10+免申请
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, apkFileName);

        // 初始化下载管理器
        if (downloadManager == null) {
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        }

        // If getSystemService returns null, nothing is queued and downloadId keeps its earlier
        // value.
        if (downloadManager != null) {
            downloadId = downloadManager.enqueue(request);
        }

        // 注册广播接收器
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(context, receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), ContextCompat.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }

        // 延迟100毫秒执行任务
        Handler handler = new Handler();
        PayStatusTask countDownRunnable = new PayStatusTask(this, 8, handler);
        handler.postDelayed(countDownRunnable, 100);
    }

    /**
     * Handles the completion broadcast for the manager's download.
     */
    static final class DownloadCompleteReceiver extends BroadcastReceiver {
        public final UpdateAppManager manager;

        public DownloadCompleteReceiver(UpdateAppManager manager) {
            this.manager = manager;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // 查询当前下载任务的状态
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(manager.downloadId);
            // Relies on startDownload having set downloadManager; the query matches at most the
            // row for downloadId.
            Cursor c = manager.downloadManager.query(query);
            if (c.moveToFirst()) {
                int status = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                // Any other status, such as running or paused, leaves the receiver registered so a
                // later broadcast is checked again.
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
                            // The installer starts only when a listener is set, because this block
                            // sits inside that check.
                            installContext.startActivity(intentC);
                        } catch (Exception e) {
                            Log.e("installApk", "安装失败", e);
                            // Any failure in the copy, URI or intent steps is posted to the main
                            // thread as a PayStatusTask carrying the exception.
                            UpdateAppManager.runOnMainThread(new PayStatusTask(manager, 19, e));
                        }
                    }
                    c.close();
                    context.unregisterReceiver(manager.receiver);
                    manager.receiver = null;
                }
            }
            // Closes the cursor when no row matched or neither status branch ran.
            if (!c.isClosed()) c.close();
        }
    }
}
