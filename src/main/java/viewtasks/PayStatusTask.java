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
            default:
                throw new IllegalStateException("unknown kind " + kind);
        }
    }
}
