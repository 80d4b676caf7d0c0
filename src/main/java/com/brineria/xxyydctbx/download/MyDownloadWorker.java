/*
 * Runs as a WorkManager job that downloads one URL into a file named by its input data, then
 * reports the file's path and size as output. doWork validates the url, input_path and filename
 * inputs and reuses an existing file if it can be opened for append. Otherwise it calls
 * downloadFile, which streams the HTTP body into a sibling .tmp file, syncs it to disk and renames
 * it onto the target. After the download, doWork checks the file again with isFileAccessible and
 * requires at least 32 bytes before returning buildOutputData's result. Every error path ends in
 * Result.failure, so this code never asks WorkManager for a retry.
 */
package com.brineria.xxyydctbx.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;

import androidx.work.Data;

public class MyDownloadWorker extends Worker {
    public MyDownloadWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * The keys must match those set on the work request. An empty or absent url, input_path or
     * filename fails at once, before the disk is touched.
     */
    @Override
    public final Result doWork() {
        String downloadUrl = getInputData().getString("url");
        String filePath = getInputData().getString("input_path");
        String fileName = getInputData().getString("filename");

        if (TextUtils.isEmpty(downloadUrl)) {
            Log.e("MyDownloadWorker", "Missing URL");
            return Result.failure();
        }
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(fileName)) {
            Log.e("MyDownloadWorker", "Missing File or Path");
            return Result.failure();
        }

        // The target is input_path/filename, and downloadFile derives its .tmp name from this same
        // path.
        File targetFile = new File(filePath, fileName);

        try {
            // 1. 检查文件是否已存在
            if (targetFile.exists()) {
                // 2. 检查文件是否完整（通过尝试以追加模式打开）
                if (isFileAccessible(targetFile)) {
                    Log.i("MyDownloadWorker", "File already exists: " + targetFile.getPath());
                    Data output = buildOutputData(targetFile);
                    return Result.success(output);
                } else {
                    // 文件存在但无法以写模式打开（可能被锁定或不完整），视为未完成
                    Log.i("MyDownloadWorker", "Existing file appears incomplete, redownloading");
                    // A failed delete does not stop the job; the download goes ahead and relies on
                    // the later rename onto this path.
                    if (!targetFile.delete()) {
                        Log.w("MyDownloadWorker", "Failed to delete incomplete file");
                        // 可以继续尝试覆盖
                    }
                }
            }

            // 3. 下载文件
            downloadFile(targetFile, downloadUrl);

            // 4. 下载完成后，确保文件句柄已释放
            if (!isFileAccessible(targetFile)) {
                Log.e("MyDownloadWorker", "File is not fully written to disk");
                return Result.failure();
            }

            // 进一步检查文件完整性（校验大小）
            if (targetFile.exists() && targetFile.length() >= 32) {
                // Reached only for files of 32 bytes or more. A 20-byte body, for example, takes
                // the else branch even though the server answered HTTP 200.
                Data output = buildOutputData(targetFile);
                return Result.success(output);
            } else {
                Log.e("MyDownloadWorker", "Downloaded file is invalid");
                return Result.failure();
            }

        } catch (IOException e) {
            // A malformed URL, a non-200 status and a failed rename all arrive here as
            // IOException.
            Log.e("MyDownloadWorker", "IO Error during download: " + e.getMessage(), e);
            return Result.failure();
        } catch (Exception e) {
            // Also catches runtime errors, such as the ClassCastException that a non-HTTP URL
            // scheme causes in downloadFile, so the worker reports failure instead of crashing.
            Log.e("MyDownloadWorker", "Unexpected error during download: " + e.getMessage(), e);
            return Result.failure();
        }
    }

    /**
     * 构造包含输出路径和文件大小的输出数据
     */
    public static Data buildOutputData(File file) {
        // 构造轻量级信息
        Map<String, Object> map = new HashMap<>();
        // file_size is a long read when this is called, so it describes the file as it is at
        // result time.
        map.put("output_path", file.getPath());
        map.put("file_size", file.length());
        Data output = new Data(map);
        // Runs the Data through WorkManager's serializer once; the returned bytes are discarded.
        Data.toByteArrayInternal(output);
        return output;
    }

    /**
     * 检查文件能否以写模式打开（用于判断文件是否已完全写入）
     */
    public static boolean isFileAccessible(File file) {
        // Append mode leaves existing bytes intact, and the open itself is the test. If the file
        // does not exist, this constructor creates it empty and the method returns true.
        try (FileOutputStream fos = new FileOutputStream(file, true)) {
            // 尝试以写模式打开（追加），失败则抛 IOException
            fos.flush();
            return true;
        } catch (IOException e) {
            Log.w("MyDownloadWorker", "File may still be locked or incomplete: " + e.getMessage());
            return false;
        }
    }

    /**
     * 安全关闭 Closeable 资源
     */
    public static void closeQuietly(Closeable closeable) {
        // Being null-tolerant lets downloadFile's finally block pass streams that were never
        // opened.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // 忽略关闭异常
            }
        }
    }

    /**
     * 下载文件主逻辑
     */
    public static void downloadFile( File targetFile, String urlString) throws IOException {
        // Declared outside the try so that the finally block can release whichever of them were
        // opened before a failure.
        HttpURLConnection urlConnection = null;
        FileOutputStream fos = null;
        FileChannel channel = null;
        BufferedOutputStream outputStream = null;
        InputStream inputStream = null;
        long total = 0;

        try {
            File saveFile = new File(targetFile.getPath() + ".tmp"); // 先写入 .tmp 文件

            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();

            // Any status other than 200, such as 204 or 206, throws before the .tmp file is
            // opened.
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Server returned HTTP " + urlConnection.getResponseCode());
            }

            // A non-append stream truncates any .tmp file left by an earlier failed attempt.
            fos = new FileOutputStream(saveFile);
            // The channel comes from the same fos that outputStream wraps, so force() syncs
            // exactly what the loop wrote.
            channel = fos.getChannel();
            outputStream = new BufferedOutputStream(fos);
            inputStream = new BufferedInputStream(urlConnection.getInputStream());

            byte[] buffer = new byte[4096];
            int len;

            // Reads arrive in chunks of up to 4096 bytes. A 10000-byte body takes at least three
            // reads, and total ends at 10000, which is used only for the final log line.
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
                total += len;
            }

            // Flushing must come before force, because bytes still held in the
            // BufferedOutputStream would otherwise miss the disk sync.
            outputStream.flush();

            // 强制同步到磁盘（相当于 fsync）
            if (channel != null) {
                channel.force(true);
            }

        } finally {
            // Closing the buffered stream also closes fos and its channel, so the later calls on
            // them repeat a close that has already happened.
            closeQuietly(outputStream);
            closeQuietly(fos);
            closeQuietly(inputStream);
            closeQuietly(channel);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        // 尝试重命名 .tmp 为最终文件名
        File tempFile = new File(targetFile.getPath() + ".tmp");
        // Runs only if the try block finished. After an exception the .tmp file stays on disk
        // until the next attempt truncates it.
        if (!tempFile.renameTo(targetFile)) {
            throw new IOException("Failed to rename temporary file to final file");
        }

        Log.i("MyDownloadWorker", "Download completed successfully: " + total + " bytes");
    }
}
