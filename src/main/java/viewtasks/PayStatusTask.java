package viewtasks;

import android.app.Activity;
import android.app.DownloadManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.brineria.xxyydctbx.R;
import com.brineria.xxyydctbx.aliapi.AlifindActivity;
import com.brineria.xxyydctbx.mine.UserCenterActivity;
import com.brineria.xxyydctbx.pay.PayBookActivity;
import com.brineria.xxyydctbx.utilities.FileCallback;
import com.brineria.xxyydctbx.utilities.UpdateAppManager;

import java.io.File;
import java.util.Map;

import app.api.ApiClient;
import app.auth.LoginClickHandler;
import app.fetchtask.FetchTask;
import app.list.AppMarketHolder;
import app.list.ListAdapter;
import app.util.AppUtils;
import listener.ApiResponseListener;
import qrcode.QrEncoder;
import state.AppState;

/** Small jobs posted to a thread or Handler; kind says which. */
public final class PayStatusTask implements Runnable {
    public final Object target;
    public final Object arg;
    public final int kind;

    public PayStatusTask(Object target, int kind, Object arg) {
        this.target = target;
        this.kind = kind;
        this.arg = arg;
    }

    public PayStatusTask(Object target, Object arg, int kind, boolean unused) {
        this(target, kind, arg);
    }

    @Override
    public void run() {
        switch (kind) {
            case 6:
                // a file is ready (FileDownloader)
                ((FileCallback) target).onFileReady((File) arg);
                return;
            case 20:
                // the server answered with an error code (FetchTask)
                ((ApiResponseListener) ((FetchTask) target).extra).onError((String) arg);
                return;
            case 17: {
                // the Alipay payment of the book page, off the main thread (PayBookActivity); the
                // SDK's answer goes to the page's handler on the main thread
                PayBookActivity activity = (PayBookActivity) target;
                Map<String, String> result = new PayTask(activity).payV2((String) arg, true);
                Message message = new Message();
                message.obj = result;
                activity.loadingDialog.sendMessage(message);
                return;
            }
            case 9: {
                // the Alipay account authorisation, off the main thread (AlifindActivity); the
                // SDK's answer goes to the screen's handler on the main thread
                AlifindActivity activity = (AlifindActivity) target;
                Map<String, String> result = new AuthTask(activity).authV2((String) arg, true);
                Message message = new Message();
                message.obj = result;
                activity.handler.sendMessage(message);
                return;
            }
            case 14: {
                // an app market icon is ready (ApiClient(adapter, holder) as FileCallback)
                AppMarketHolder holder = (AppMarketHolder) ((ApiClient) target).primary;
                holder.photo.setImageBitmap(BitmapFactory.decodeFile(((File) arg).getAbsolutePath()));
                return;
            }
            case 15: {
                // app market row, once laid out: its QR tag shows the QR code of the app's web
                // address, enlarged on a tap (LoginClickHandler kind 2)
                AppMarketHolder holder = (AppMarketHolder) arg;
                int size = (int) (AppState.screenWidth * 0.9);
                Bitmap code = QrEncoder.encode((String) holder.browser.getTag(), size, null);
                Activity activity = ((ListAdapter) target).activity;
                holder.qcode.setOnClickListener(new LoginClickHandler(this, 2,
                        new BitmapDrawable(activity.getResources(), code)));
                return;
            }
            case 16: {
                // user centre, once laid out: iv_qr_code shows the QR code of the app's share page
                // (the page the "推荐给朋友" row sends), with the app icon in its centre
                ImageView view = (ImageView) arg;
                UserCenterActivity activity = (UserCenterActivity) target;
                int size = Math.min(view.getWidth(), view.getHeight());
                Bitmap logo = AppUtils.loadScaledBitmap(activity, R.mipmap.ic_launcher, size, size);
                view.setImageBitmap(QrEncoder.encode("https://share.example/app", size, logo));
                return;
            }
            case 8: {
                // the app update's download (UpdateAppManager): its progress, read from the system
                // download manager, goes to the listener while the download runs
                UpdateAppManager manager = (UpdateAppManager) target;
                if (!manager.downloading || manager.downloadManager == null) {
                    return;
                }
                Cursor c = manager.downloadManager.query(new DownloadManager.Query().setFilterById(manager.downloadId));
                boolean running = false;
                if (c.moveToFirst()) {
                    int status = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                    long total = c.getLong(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    long done = c.getLong(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    running = status != DownloadManager.STATUS_SUCCESSFUL && status != DownloadManager.STATUS_FAILED;
                    if (running && total > 0 && manager.listener != null) {
                        manager.listener.onProgress((int) (done * 100 / total));
                    }
                }
                c.close();
                if (running) {
                    ((Handler) arg).postDelayed(this, 500);
                }
                return;
            }
            default:
                // the downloaded update could not be handed to the installer (UpdateAppManager)
                ((UpdateAppManager) target).listener.onError((Throwable) arg);
                return;
        }
    }
}
