package listener;

import org.json.JSONArray;

/**
 * What a request's caller hears back: the server's data on success (null when the reply holds no
 * JSON array), or a message when the request or the server failed.
 */
public interface ApiResponseListener {
    void onResponse(int funcId, String msg, JSONArray data);

    void onError(String msg);
}
