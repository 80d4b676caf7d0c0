package app.fetchtask;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import app.constraint.LayoutUtils;
import request.ApiRequest;
import listener.ApiResponseListener;
import callback.ListenerNotifier;
import mode.TransferMode;
import response.FetchResult;
import viewtasks.PayStatusTask;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;

public final class FetchTask implements Runnable {
    public final int kind;
    public Object target;
    public Object arg;
    public Object extra;

    public FetchTask(int kind) {
        this.kind = kind;
    }

    public static HttpURLConnection openConnection(String host) throws IOException {
        URL url = new URL(host);
        // The one setting: "api.base.url" (e.g. http://127.0.0.1:8080) replaces scheme, host and
        // port of every request; the path stays.
        String baseUrl = System.getProperty("api.base.url");
        if (!TextUtils.isEmpty(baseUrl)) {
            URL base = new URL(baseUrl);
            url = new URL(base.getProtocol(), base.getHost(), base.getPort(), url.getFile());
        }
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestMethod("POST");
        urlConnection.setConnectTimeout(20 * 1000);
        urlConnection.setReadTimeout(20 * 1000);
        urlConnection.setRequestProperty("Accept", "*/*");
        urlConnection.setRequestProperty("Accept-Encoding", "gzip, deflate");
        urlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + UUID.randomUUID().toString());
        urlConnection.setDoOutput(true);
        urlConnection.setDoInput(true);
        urlConnection.connect();
        return urlConnection;
    }

    public static void writeJsonPart(DataOutputStream out, String boundary, String jsonData) throws IOException {
        String param = "";
        param += "--" + boundary + "\r\n";
        param += "Content-Disposition: form-data; name=\"JsonData\"" + "\r\n";
        param += "\r\n" + jsonData + "\r\n";
        out.write(param.getBytes());
    }

    public static void writeRequestBody(HttpURLConnection urlConnection, ApiRequest apiReq) throws IOException {
        String[] array = urlConnection.getRequestProperty("Content-Type").split("=");
        String boundary = array[1];
        try (DataOutputStream out = new DataOutputStream(urlConnection.getOutputStream())) {
            switch (TransferMode.ordinalOf(TransferMode.JSON)) {
                case 0:
                case 1:
                    writeJsonPart(out, boundary, apiReq.jsonData);
                    break;
                case 2:
                case 3: {
                    writeJsonPart(out, boundary, apiReq.jsonData);
                    writeFilePart(out, boundary, apiReq);
                    String filePath = "";
                    if (!TextUtils.isEmpty(filePath)) { // 有文件
                        try (FileInputStream fis = new FileInputStream(filePath)) {
                            // 写入文件数据
                            byte[] bbuf = new byte[1024];
                            int size = fis.read(bbuf);
                            for (; size != -1; size = fis.read(bbuf)) {
                                out.write(bbuf, 0, size);
                            }
                        }
                    }
                    String fileTail = "";
                    fileTail += "--" + boundary + "--\r\n";
                    out.write(fileTail.getBytes());
                    break;
                }
            }
        }
    }

    public static void writeFilePart(DataOutputStream out, String boundary, ApiRequest apiReq) throws IOException {
        String fileText = "";
        if (!TextUtils.isEmpty(fileText)) {
            String filePart = "";
            filePart += "--" + boundary + "\r\n";
            filePart += "Content-Disposition: form-data; name=\"FileText\"" + "\r\n";
            filePart += "\r\n\r\n";
            out.write(filePart.getBytes());
        }
        String fileHead = "";
        fileHead += "--" + boundary + "\r\n";
        fileHead += "Content-Disposition: form-data; name=\"\";" + "filename=\"\"" + "\r\n";
        fileHead += "\r\n";
        out.write(fileHead.getBytes());
    }

    public boolean readResponse(HttpURLConnection urlConnection, FetchResult result) throws IOException {
        int responseCode = urlConnection.getResponseCode();
        ApiResponseListener apiCallback = (ApiResponseListener) extra;
        if (responseCode == HttpURLConnection.HTTP_OK) {
            switch (TransferMode.ordinalOf(TransferMode.JSON)) {
                case 0:
                case 2:
                    result.body = readInputStream(urlConnection);
                    return true;
                case 1:
                case 3: {
                    InputStream in = urlConnection.getInputStream();
                    String acceptSupport = urlConnection.getHeaderField("Content-Encoding");
                    if (!TextUtils.isEmpty(acceptSupport) && acceptSupport.contains("gzip")) {
                        in = new GZIPInputStream(in);
                    }
                    String jsonLength = urlConnection.getHeaderField("Json-Length");
                    String fileLength = urlConnection.getHeaderField("File-Length");
                    int jl = Integer.parseInt(jsonLength);
                    int fl = Integer.parseInt(fileLength);
                    if (jl < 0) {
                        throw new IOException("Invalid Json-Length: " + jsonLength);
                    }
                    ByteArrayOutputStream jsonText = new ByteArrayOutputStream(Math.min(jl, 8192));
                    byte[] jsonBuf = new byte[1024];
                    int count = 0;
                    while (count < jl) {
                        int n = in.read(jsonBuf, 0, Math.min(jsonBuf.length, jl - count));
                        if (n == -1) {
                            break;
                        }
                        jsonText.write(jsonBuf, 0, n);
                        count += n;
                    }
                    result.body = new String(jsonText.toByteArray(), StandardCharsets.UTF_8);
                    if (fl > 0) {
                        String filePath = "";
                        int pos = filePath.lastIndexOf(File.separator);
                        String parentPath;
                        String tmpName;
                        if (pos != -1) {
                            parentPath = filePath.substring(0, pos + 1);
                            tmpName = "out_" + filePath.substring(pos + 1); // 临时文件
                        } else {
                            tmpName = "";
                            parentPath = "";
                        }
                        String outPath = LayoutUtils.concatPlain(parentPath, tmpName);
                        try (FileOutputStream fos = new FileOutputStream(outPath)) {
                            long count2 = 0;
                            byte[] readb = new byte[1024]; //缓存
                            int readByteNum;
                            while ((readByteNum = in.read(readb)) != -1) {
                                count2 += readByteNum;
                                fos.write(readb, 0, readByteNum);
                            }
                            if (count2 > 0) {
                                result.message = filePath;
                            } else {
                                result.message = "";
                            }
                        }
                    }
                    in.close();
                    return true;
                }
                default:
                    return true;
            }
        } else {
            if (apiCallback != null) {
                Looper looper = Looper.getMainLooper();
                Handler handler = new Handler(looper);
                handler.post(new ListenerNotifier(this, 1));
            }
            result.message = LayoutUtils.concatIntString(responseCode, "HTTP失败：code=");
            return false;
        }
    }

    private String readInputStream(HttpURLConnection urlConnection) throws IOException {
        InputStream in = urlConnection.getInputStream();
        String acceptSupport = urlConnection.getHeaderField("Content-Encoding");
        try {
            if (!TextUtils.isEmpty(acceptSupport) && acceptSupport.contains("gzip")) {
                in = new GZIPInputStream(in);
            }
            try (InputStream input = in) {
                byte[] b;
                try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                    // 获取数据
                    byte[] content = new byte[1024];
                    int len;
                    while ((len = input.read(content)) != -1) { // 循环读取
                        out.write(content, 0, len);
                    }
                    b = out.toByteArray(); // 读出数据流
                }
                return new String(b, StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            Log.e("FETCHTASK", "readInputStream Error", e);
            ApiResponseListener apiCallback = (ApiResponseListener) extra;
            if (apiCallback != null) {
                Looper looper = Looper.getMainLooper();
                Handler handler = new Handler(looper);
                handler.post(new ListenerNotifier(this, 2));
            }
        }
        return "";
    }

    public void parseResult(FetchResult result) {
        boolean empty = TextUtils.isEmpty(result.body);
        ApiResponseListener apiCallback = (ApiResponseListener) extra;
        if (empty) {
            if (apiCallback != null) {
                Looper looper = Looper.getMainLooper();
                Handler handler = new Handler(looper);
                handler.post(new ListenerNotifier(this, 3));
            }
        } else {
            try {
                JSONArray js = new JSONArray(result.body);
                int msgCode = js.optInt(0, -1);
                String msgText = js.optString(1, "");
                switch (msgCode) {
                    case 0: {
                        int dataKind = js.optInt(2, 0);
                        String dataJson = js.optString(3, "");
                        if (TextUtils.isEmpty(result.message)) {
                            result.message = msgText;
                        } else {
                            result.message = result.message + msgText;
                        }
                        if (apiCallback != null) {
                            Looper looper = Looper.getMainLooper();
                            Handler handler = new Handler(looper);
                            handler.post(new ResponseRunnable(this, dataKind, dataJson, result));
                        }
                        return;
                    }
                    default: {
                        if (apiCallback != null) {
                            Looper looper = Looper.getMainLooper();
                            Handler handler = new Handler(looper);
                            Runnable runnable = new PayStatusTask(this, 20, msgText);
                            handler.post(runnable);
                        }
                        return;
                    }
                }
            } catch (JSONException e) {
                Log.e("FETCHTASK", "new JSONArray Error", e);
                if (apiCallback != null) {
                    Looper looper = Looper.getMainLooper();
                    Handler handler = new Handler(looper);
                    handler.post(new ListenerNotifier(this, 4));
                }
            }
        }
    }

    public FetchTask(Object target, Object arg, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 4: {
                FetchResult result = new FetchResult();
                result.body = "";
                result.message = "";
                HttpURLConnection urlConnection = null;
                try {
                    urlConnection = openConnection((String) this.target);
                    writeRequestBody(urlConnection, (ApiRequest) this.arg);
                    if (readResponse(urlConnection, result)) {
                        parseResult(result);
                    }
                } catch (IOException e) {
                    Log.e("FETCHTASK", "HttpURLConnection Error", e);
                    ApiResponseListener apiCallback = (ApiResponseListener) extra;
                    if (apiCallback != null) {
                        Looper looper = Looper.getMainLooper();
                        Handler handler = new Handler(looper);
                        handler.post(new ListenerNotifier(this, 0));
                    }
                    result.message = result.message + e.getMessage();
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
                return;
            }
        }
    }
}
