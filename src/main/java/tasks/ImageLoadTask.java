package tasks;

import listener.ApiResponseListener;

/** Jobs posted to the main thread, some after a delay; kind says which. */
public final class ImageLoadTask implements Runnable {
    public final Object target;
    public final int kind;

    public ImageLoadTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 25:
                // the request could not be signed
                ((ApiResponseListener) target).onError("请求签名出错。");
                return;
            default:
                throw new IllegalStateException("unknown kind " + kind);
        }
    }
}
