package viewtasks;

import com.brineria.xxyydctbx.utilities.FileCallback;

import java.io.File;

import listener.ApiResponseListener;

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
                ((ApiResponseListener) ((app.fetchtask.FetchTask) target).extra).onError((String) arg);
                return;
            case 17: {
                // the Alipay payment of the book page, off the main thread (PayBookActivity); the
                // SDK's answer goes to the page's handler on the main thread
                com.brineria.xxyydctbx.pay.PayBookActivity activity = (com.brineria.xxyydctbx.pay.PayBookActivity) target;
                java.util.Map<String, String> result = new com.alipay.sdk.app.PayTask(activity).payV2((String) arg, true);
                android.os.Message message = new android.os.Message();
                message.obj = result;
                activity.loadingDialog.sendMessage(message);
                return;
            }
            case 9: {
                // the Alipay account authorisation, off the main thread (AlifindActivity); the
                // SDK's answer goes to the screen's handler on the main thread
                com.brineria.xxyydctbx.aliapi.AlifindActivity activity = (com.brineria.xxyydctbx.aliapi.AlifindActivity) target;
                java.util.Map<String, String> result = new com.alipay.sdk.app.AuthTask(activity).authV2((String) arg, true);
                android.os.Message message = new android.os.Message();
                message.obj = result;
                activity.handler.sendMessage(message);
                return;
            }
            case 14: {
                // an app market icon is ready (app.api.ApiClient(adapter, holder) as FileCallback)
                app.list.AppMarketHolder holder = (app.list.AppMarketHolder) ((app.api.ApiClient) target).primary;
                holder.photo.setImageBitmap(android.graphics.BitmapFactory.decodeFile(((File) arg).getAbsolutePath()));
                return;
            }
            case 15: {
                // app market row, once laid out: its QR tag shows the QR code of the app's web
                // address, enlarged on a tap (LoginClickHandler kind 2)
                app.list.AppMarketHolder holder = (app.list.AppMarketHolder) arg;
                int size = (int) (state.AppState.screenWidth * 0.9);
                android.graphics.Bitmap code = qrcode.QrEncoder.encode((String) holder.browser.getTag(), size, null);
                android.app.Activity activity = ((app.list.ListAdapter) target).activity;
                holder.qcode.setOnClickListener(new app.auth.LoginClickHandler(this, 2,
                        new android.graphics.drawable.BitmapDrawable(activity.getResources(), code)));
                return;
            }
            case 16: {
                // user centre, once laid out: iv_qr_code shows the QR code of the app's share page
                // (the page the "推荐给朋友" row sends), with the app icon in its centre
                android.widget.ImageView view = (android.widget.ImageView) arg;
                com.brineria.xxyydctbx.mine.UserCenterActivity activity = (com.brineria.xxyydctbx.mine.UserCenterActivity) target;
                int size = Math.min(view.getWidth(), view.getHeight());
                android.graphics.Bitmap logo = app.util.AppUtils.loadScaledBitmap(activity, com.brineria.xxyydctbx.R.mipmap.ic_launcher, size, size);
                view.setImageBitmap(qrcode.QrEncoder.encode("https://share.example/app", size, logo));
                return;
            }
            case 8: {
                // the app update's download (UpdateAppManager): its progress, read from the system
                // download manager, goes to the listener while the download runs
                com.brineria.xxyydctbx.utilities.UpdateAppManager manager = (com.brineria.xxyydctbx.utilities.UpdateAppManager) target;
                if (!manager.downloading || manager.downloadManager == null) {
                    return;
                }
                android.database.Cursor c = manager.downloadManager.query(new android.app.DownloadManager.Query().setFilterById(manager.downloadId));
                boolean running = false;
                if (c.moveToFirst()) {
                    int status = c.getInt(c.getColumnIndexOrThrow(android.app.DownloadManager.COLUMN_STATUS));
                    long total = c.getLong(c.getColumnIndexOrThrow(android.app.DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    long done = c.getLong(c.getColumnIndexOrThrow(android.app.DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    running = status != android.app.DownloadManager.STATUS_SUCCESSFUL && status != android.app.DownloadManager.STATUS_FAILED;
                    if (running && total > 0 && manager.listener != null) {
                        manager.listener.onProgress((int) (done * 100 / total));
                    }
                }
                c.close();
                if (running) {
                    ((android.os.Handler) arg).postDelayed(this, 500);
                }
                return;
            }
            case 19:
                // the downloaded update could not be handed to the installer (UpdateAppManager)
                ((com.brineria.xxyydctbx.utilities.UpdateAppManager) target).listener.onError((Throwable) arg);
                return;
            default:
                throw new IllegalStateException("unknown kind " + kind);
        }
    }
}
