/*
 * Serves a file from a local cache or fetches it. An existing file over 32 bytes is handed back by
 * a PayStatusTask posted to the main thread. A missing file is downloaded by a
 * FileDownloadRunnable on one shared background thread, and a smaller file is first deleted and
 * then downloaded the same way.
 */
package com.brineria.xxyydctbx.utilities;

import viewtasks.PayStatusTask;

import android.os.Handler;
import android.os.Looper;


import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class FileDownloader {
    /**
     * A single worker thread runs queued downloads one at a time, in the order they were
     * submitted.
     */
    public static final ExecutorService executor =
            Executors.newSingleThreadExecutor();

//    下载缓存
    public static void downloadFile(String urlString, String downloadPath,
                                    String fileName, FileCallback callback) {
        File file = new File(downloadPath, fileName);
        if (file.exists()) {
            // 已缓存且大小有效时直接回调，否则删除后重新下载
            if (file.length() > 32L) {
                PayStatusTask xUpdate = new PayStatusTask(callback, file,
                        6, false);
                new Handler(Looper.getMainLooper()).
                        post(xUpdate);
                return;
            }
            file.delete();
            executor.execute(new FileDownloadRunnable(
                    urlString, downloadPath, fileName, callback));
            return;
        }
        executor.execute(new FileDownloadRunnable(
                urlString, downloadPath, fileName, callback));
    }
}
