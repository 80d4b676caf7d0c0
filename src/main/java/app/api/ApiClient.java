/*
 * Builds signed JSON request bodies for a remote service and submits them to a thread pool as
 * fetch tasks covering payment status, word video lists, login, app info, book info and app
 * updates. Each query method fills a fresh map with its own fields and hands it to
 * encodeSignedParams, which adds the shared fields and a signature and then serializes the map to
 * JSON. The body is wrapped in an ApiRequest and submitted in a FetchTask that carries the
 * caller's listener. The pool and nonce live in two untyped fields that the methods cast back.
 */
package app.api;

import app.fetchtask.FetchTask;
import app.util.AppUtils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.stream.JsonWriter;
import com.brineria.xxyydctbx.utilities.FileCallback;

import listener.ApiResponseListener;

import request.ApiRequest;

import state.AppState;

import tasks.ImageLoadTask;

import viewtasks.PayStatusTask;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiClient implements FileCallback {
    /**
     * Nonce sent with every request from this instance. It is set once, so all requests reuse it,
     * and encodeSignedParams casts it to String.
     */
    public Object primary;
    /**
     * Executor behind every query method. Each method casts it to ExecutorService, so any other
     * object here fails with ClassCastException at submit time.
     */
    public Object secondary;

    public ApiClient() {
        this.primary = AppUtils.randomString(6);
        // With five threads, at most five fetches run at once and further submissions queue.
        this.secondary = Executors.newFixedThreadPool(5);
    }

    /**
     * Mutates the caller's map. The shared fields go in before signing so the signature covers
     * them, and "signal" is added afterwards so it is not part of the signed input. If signing
     * throws, the error is logged and ImageLoadTask is posted to the main thread for a non-null
     * listener. Execution then continues, so a body is still returned with signal left at its
     * initial value.
     */
    public String encodeSignedParams(HashMap<String, String> hashMap, ApiResponseListener apiResponseListener) {
        hashMap.put("appid", "YOUR_APP_ID");
        hashMap.put("userid", String.valueOf(AppState.userId));
        hashMap.put("appversion", String.valueOf(106001));
        hashMap.put("api", "3");
        // Unix time in seconds, truncated to int.
        hashMap.put("time", String.valueOf((int) (System.currentTimeMillis() / 1000)));
        hashMap.put("nonce", (String) this.primary);
        String signal = "";
        try {
            signal = AppUtils.signParams(hashMap);
        } catch (Exception e) {
            Log.e("FETCHTASK", "Error Signaling", e);
            if (apiResponseListener != null) {
                new Handler(Looper.getMainLooper()).post(new ImageLoadTask(apiResponseListener, 25));
            }
        }
        hashMap.put("signal", signal);
        Gson json = new Gson();
        // The runtime class is passed to toJson so Gson serializes the map with its map adapter.
        Class type = hashMap.getClass();
        StringWriter stringWriter = new StringWriter();
        try {
            JsonWriter jsonWriter = json.newJsonWriter(stringWriter);
            jsonWriter.setHtmlSafe(json.htmlSafe());
            jsonWriter.setLenient(false);
            // Entries with null values are dropped. For example, if AppState.tradeNo is null, the
            // payment queries send no "tradeno" key at all.
            jsonWriter.setSerializeNulls(false);
            json.toJson(hashMap, type, jsonWriter);
            return stringWriter.toString();
        } catch (IOException e) {
            // StringWriter does not do real I/O, but the checked exception still has to be
            // rethrown unchecked.
            throw new JsonIOException(e);
        }
    }

    /**
     * Reads the trade number and book id from global AppState, so these must be set before the
     * call.
     */
    public void queryAliPayOrder(String funcId, ApiResponseListener apiResponseListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("funcid", funcId);
        params.put("marketid", "A");
        params.put("tradeno", AppState.tradeNo);
        params.put("bookid", String.valueOf(AppState.getBookId()));
        String body = encodeSignedParams(params, apiResponseListener);
        ApiRequest apiRequest = new ApiRequest(body, 3, false);
        ((ExecutorService) this.secondary).submit(new FetchTask("https://service.example/v3/ALIpay/querypay", apiRequest, apiResponseListener, 4));
    }

    /**
     * Same fields as the Ali query; only the endpoint differs.
     */
    public void queryWeChatPayOrder(String funcId, ApiResponseListener apiResponseListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("funcid", funcId);
        params.put("marketid", "A");
        params.put("tradeno", AppState.tradeNo);
        params.put("bookid", String.valueOf(AppState.getBookId()));
        String body = encodeSignedParams(params, apiResponseListener);
        ApiRequest apiRequest = new ApiRequest(body, 3, false);
        ((ExecutorService) this.secondary).submit(new FetchTask("https://service.example/v3/WXpay/querypay", apiRequest, apiResponseListener, 4));
    }

    /**
     * Sends only the two caller-supplied ids plus the shared fields.
     */
    public void queryWordVideoList(String funcId, String unitId, ApiResponseListener apiResponseListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("funcid", funcId);
        params.put("unitid", unitId);
        String body = encodeSignedParams(params, apiResponseListener);
        ApiRequest apiRequest = new ApiRequest(body, 3, false);
        ((ExecutorService) this.secondary).submit(new FetchTask("https://service.example/v3/worddata/wordvideolist", apiRequest, apiResponseListener, 4));
    }

    public void queryUserLogin(String funcId, ApiResponseListener apiResponseListener) {
        // Device info is computed on the first login and cached in AppState, so later logins reuse
        // it.
        if (TextUtils.isEmpty(AppState.deviceInfo)) {
            AppState.deviceInfo = AppUtils.getDeviceInfo();
        }
        String deviceInfo = AppState.deviceInfo;
        String userIndex = String.valueOf(AppState.userIndex);
        HashMap<String, String> params = new HashMap<>();
        params.put("funcid", funcId);
        params.put("deviceid", "");
        params.put("mobileinfo", deviceInfo);
        params.put("marketid", "A");
        params.put("userindex", userIndex);
        params.put("advs", "1");
        params.put("innerversion", "10600100");
        String body = encodeSignedParams(params, apiResponseListener);
        ApiRequest apiRequest = new ApiRequest(body, 3, false);
        ((ExecutorService) this.secondary).submit(new FetchTask("https://service.example/v3/Serve/userlogin3", apiRequest, apiResponseListener, 4));
    }

    public void queryAppInfo(String funcId, ApiResponseListener apiResponseListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("funcid", funcId);
        String body = encodeSignedParams(params, apiResponseListener);
        ApiRequest apiRequest = new ApiRequest(body, 3, false);
        ((ExecutorService) this.secondary).submit(new FetchTask("https://service.example/v3/Serve/appinfo", apiRequest, apiResponseListener, 4));
    }

    /**
     * Despite its name, welcomeActivity is simply the listener that receives the result.
     */
    public void queryBookInfo(String funcId, ApiResponseListener welcomeActivity) {
        HashMap<String, String> params = new HashMap<>();
        params.put("funcid", funcId);
        params.put("bookid", String.valueOf(AppState.getBookId()));
        params.put("marketid", "A");
        String body = encodeSignedParams(params, welcomeActivity);
        ApiRequest apiRequest = new ApiRequest(body, 3, false);
        ((ExecutorService) this.secondary).submit(new FetchTask("https://service.example/v3/bookdata/bookinfo2", apiRequest, welcomeActivity, 4));
    }

    @Override // FileCallback
    public void onFileReady(File file) {
        // The no-argument Handler binds to the calling thread's Looper, so this callback must run
        // on a thread that has one, or the constructor throws.
        Handler handler = new Handler();
        Runnable task = new PayStatusTask(this, 14, file);
        handler.post(task);
    }

    public void queryAppUpdate(String funcId, ApiResponseListener apiResponseListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("funcid", funcId);
        params.put("innerversion", "10600100");
        // Brand code is sent alongside the inner version so the server can choose an update.
        params.put("brand", AppUtils.getBrandCode());
        String body = encodeSignedParams(params, apiResponseListener);
        ApiRequest apiRequest = new ApiRequest(body, 3, false);
        ((ExecutorService) this.secondary).submit(new FetchTask("https://service.example/v3/Ufiles/appupdate", apiRequest, apiResponseListener, 4));
    }

    /**
     * The first argument becomes the executor and the second the nonce, which is the reverse of
     * the field declaration order.
     */
    public ApiClient(Object obj, Object obj2) {
        this.secondary = obj;
        this.primary = obj2;
    }
}
