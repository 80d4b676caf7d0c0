package com.brineria.xxyydctbx.utilities;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import viewtasks.PayStatusTask;

/**
 * FileDownloader's download of one file: fetched into dir/name, then handed to the callback on
 * the main thread; a failed or too short (at most 32 bytes) download is dropped.
 */
public final class FileDownloadRunnable implements Runnable {
    private final String url;
    private final String dir;
    private final String name;
    private final FileCallback callback;

    public FileDownloadRunnable(String url, String dir, String name, FileCallback callback) {
        this.url = url;
        this.dir = dir;
        this.name = name;
        this.callback = callback;
    }

    @Override
    public void run() {
        File file = new File(dir, name);
        File tmp = null;
        try {
            file.getParentFile().mkdirs();
            // a file of its own: the download manager may be fetching the same file meanwhile
            tmp = File.createTempFile("dl_" + name, ".part", file.getParentFile());
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(20 * 1000);
            connection.setReadTimeout(20 * 1000);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
            if (tmp.length() > 32L && tmp.renameTo(file)) {
                new Handler(Looper.getMainLooper()).post(new PayStatusTask(callback, file, 6, false));
                return;
            }
        } catch (IOException e) {
            Log.e("FileDownloader", "download failed: " + url, e);
        }
        if (tmp != null) {
            tmp.delete();
        }
    }
}
