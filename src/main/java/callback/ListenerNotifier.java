package callback;

import app.fetchtask.FetchTask;
import listener.ApiResponseListener;

/** Tells a request's listener, on the main thread, why the request failed. */
public final class ListenerNotifier implements Runnable {
    private static final String[] MESSAGES = {
            "网络连接失败，请检查网络后重试。",
            "服务器响应出错，请稍后重试。",
            "读取服务器数据出错，请重试。",
            "服务器没有返回数据，请重试。",
            "服务器数据格式出错，请重试。"
    };
    private final FetchTask task;
    private final int kind;

    public ListenerNotifier(FetchTask task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public void run() {
        ((ApiResponseListener) task.extra).onError(MESSAGES[kind]);
    }
}
