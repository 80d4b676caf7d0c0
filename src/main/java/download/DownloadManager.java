package download;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.brineria.xxyydctbx.download.MyDownloadWorker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Queues the media of books, units and words: each file is fetched by MyDownloadWorker through
 * WorkManager, as work tagged with the file's URL, so a screen can watch one file's download.
 */
public final class DownloadManager {
    private static DownloadManager instance;
    public Object executor = Executors.newFixedThreadPool(3);
    private final Context context;

    private DownloadManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        // a screen that closes shuts the pool down (AppMarketActivity.onDestroy); the next user gets a new one
        if (((ExecutorService) instance.executor).isShutdown()) {
            instance.executor = Executors.newFixedThreadPool(3);
        }
        return instance;
    }

    /** Queues url into dir/fileName; a file already queued and not finished is not queued again. */
    public void download(String url, String dir, String fileName) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(MyDownloadWorker.class)
                .setInputData(new Data.Builder().putString("url", url).putString("input_path", dir)
                        .putString("filename", fileName).build())
                .addTag(url)
                .build();
        ((ExecutorService) executor).execute(() -> WorkManager.getInstance(context)
                .enqueueUniqueWork(dir + fileName, ExistingWorkPolicy.KEEP, request));
    }
}
