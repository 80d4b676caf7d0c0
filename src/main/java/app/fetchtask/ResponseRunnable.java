package app.fetchtask;

import listener.ApiResponseListener;
import response.FetchResult;

import org.json.JSONArray;
import org.json.JSONException;

/** Hands a successful reply to the request's listener on the main thread. */
public final class ResponseRunnable implements Runnable {
    private final FetchTask task;
    private final int funcId;
    private final String dataJson;
    private final FetchResult result;

    public ResponseRunnable(FetchTask task, int funcId, String dataJson, FetchResult result) {
        this.task = task;
        this.funcId = funcId;
        this.dataJson = dataJson;
        this.result = result;
    }

    @Override
    public void run() {
        JSONArray data = null;
        try {
            data = new JSONArray(dataJson);
        } catch (JSONException e) {
            // no data rows in this reply
        }
        ((ApiResponseListener) task.extra).onResponse(funcId, result.message, data);
    }
}
