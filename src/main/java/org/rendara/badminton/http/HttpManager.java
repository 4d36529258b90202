/*
 * Turns the presenters' calls into OkHttp requests. GET parameters go into the query,
 * POST/PATCH/DELETE parameters into a url-encoded form, and the Mult* methods build a multipart
 * form with file parts. send rewrites the URL, adds the APP-TOKEN header when a token is stored
 * and enqueues the call. handleResponse maps the HTTP status and the envelope code to success or
 * an errorNo, and deliver posts the outcome to the main thread. The callId is handed back
 * unchanged, so one callback can tell its requests apart.
 */
package org.rendara.badminton.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valterel.tools.http.RequestCallBack;
import com.valterel.tools.http.ResultCode;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.rendara.badminton.ShareApp;

/**
 * Sends the presenters' requests and hands back the "data" of the server's {code, message, data}
 * envelope. Requests run on OkHttp's threads; every callback arrives on the main thread.
 */
public class HttpManager {
    /** System property naming the base URL (scheme://host[:port]) that replaces every request's host. */
    public static final String API_PROPERTY = "badminton.api";

    /**
     * Created on the first getInstance call; the method is synchronized, so two threads cannot
     * create two instances.
     */
    private static HttpManager instance;

    /**
     * One client for every request, so all calls share its connection pool and dispatcher threads.
     */
    private final OkHttpClient client = new OkHttpClient();

    public static synchronized HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    public void getRequest(Context ctx, String url, HashMap<String, String> params, RequestCallBack cb, int callId) {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Entries with a null key or value are left out instead of being sent as "null".
                if (e.getKey() == null || e.getValue() == null) {
                    continue;
                }
                if (query.length() > 0) {
                    query.append('&');
                }
                try {
                    // Form encoding, e.g. key "q" with value "a b&c" becomes "q=a+b%26c".
                    query.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(e.getValue(), "UTF-8"));
                } catch (UnsupportedEncodingException impossible) {
                    // Java requires every platform to support UTF-8, so this branch is not
                    // reached.
                    throw new IllegalStateException(impossible);
                }
            }
        }
        String full = url;
        if (query.length() > 0) {
            // Examples with query "q=1": ".../venues" becomes ".../venues?q=1",
            // ".../venues?page=2" becomes ".../venues?page=2&q=1", and ".../venues?" becomes
            // ".../venues?q=1".
            if (url.endsWith("?") || url.endsWith("&")) {
                full = url + query;
            } else {
                full = url + (url.contains("?") ? "&" : "?") + query;
            }
        }
        // GET carries no body, since OkHttp rejects a body on GET.
        send(full, "GET", null, cb, callId);
    }

    public void postRequest(Context ctx, String url, HashMap<String, String> params, RequestCallBack cb, int callId) {
        send(url, "POST", formBody(params), cb, callId);
    }

    public void PatchRequest(Context ctx, String url, HashMap<String, String> params, RequestCallBack cb, int callId) {
        send(url, "PATCH", formBody(params), cb, callId);
    }

    public void DeleteRequest(Context ctx, String url, HashMap<String, String> params, RequestCallBack cb, int callId) {
        send(url, "DELETE", formBody(params), cb, callId);
    }

    public void MultPost(Context ctx, String url, HashMap<String, String> params, HashMap<String, String> files, RequestCallBack cb, int callId) {
        send(url, "POST", multipartBody(params, files), cb, callId);
    }

    public void MultPatchRequest(Context ctx, String url, HashMap<String, String> params, HashMap<String, String> files, RequestCallBack cb, int callId) {
        send(url, "PATCH", multipartBody(params, files), cb, callId);
    }

    /**
     * Always returns a body, even an empty form for a null or empty map, because OkHttp requires a
     * body for POST and PATCH.
     */
    private static RequestBody formBody(HashMap<String, String> params) {
        FormBody.Builder b = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    b.add(e.getKey(), e.getValue());
                }
            }
        }
        return b.build();
    }

    private static RequestBody multipartBody(HashMap<String, String> params, HashMap<String, String> files) {
        // A random boundary is unlikely to occur inside any value; it is kept in a local so the
        // empty-body case below uses the same one.
        String boundary = UUID.randomUUID().toString();
        MultipartBody.Builder b = new MultipartBody.Builder(boundary).setType(MultipartBody.FORM);
        // Counts only the parts actually added, so a map whose entries were all skipped also takes
        // the empty-body path.
        int parts = 0;
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    b.addFormDataPart(e.getKey(), e.getValue());
                    parts++;
                }
            }
        }
        if (files != null) {
            for (Map.Entry<String, String> e : files.entrySet()) {
                // In files, the key is the form field name and the value a local path; an entry
                // with an empty path, or with a path that is no regular file, is skipped without
                // error.
                if (e.getKey() == null || TextUtils.isEmpty(e.getValue())) {
                    continue;
                }
                File f = new File(e.getValue());
                if (!f.isFile()) {
                    continue;
                }
                // Guessed from the file name's extension, e.g. "photo.jpg" gives "image/jpeg"; an
                // unknown extension falls back to application/octet-stream.
                String type = URLConnection.guessContentTypeFromName(f.getName());
                MediaType mt = MediaType.parse(type != null ? type : "application/octet-stream");
                b.addFormDataPart(e.getKey(), f.getName(), RequestBody.create(mt, f));
                parts++;
            }
        }
        if (parts == 0) {
            // OkHttp refuses a multipart body without parts; send the empty form by hand.
            return RequestBody.create(MediaType.parse("multipart/form-data; boundary=" + boundary),
                    "--" + boundary + "--\r\n");
        }
        return b.build();
    }

    /**
     * Collapses the presenters' "//" in the path and, when the badminton.api setting is made, replaces
     * scheme and host (and port) of url by it. EWebActivity opens its pages through it too.
     */
    public static String rewrite(String url) {
        int scheme = url.indexOf("://");
        // Without "://" (a relative or malformed URL) nothing is changed, not even the base
        // replacement.
        if (scheme < 0) {
            return url;
        }
        int pathStart = url.indexOf('/', scheme + 3);
        int query = url.indexOf('?', scheme + 3);
        if (pathStart < 0 || (query >= 0 && query < pathStart)) {
            pathStart = query < 0 ? url.length() : query;
        }
        int pathEnd = url.indexOf('?', pathStart);
        if (pathEnd < 0) {
            pathEnd = url.length();
        }
        String host = url.substring(0, pathStart);
        // Read on every call, so a changed setting applies from the next request on.
        String base = System.getProperty(API_PROPERTY);
        if (!TextUtils.isEmpty(base)) {
            host = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
        }
        return host + url.substring(pathStart, pathEnd).replaceAll("/{2,}", "/") + url.substring(pathEnd);
    }

    private void send(String url, String method, RequestBody body, final RequestCallBack cb, final int callId) {
        Request request;
        try {
            // OkHttp throws IllegalArgumentException for a URL it cannot parse; that and any other
            // builder exception reach the callback as RESULT_OTHER_EXCEPT instead of failing the
            // caller.
            Request.Builder b = new Request.Builder().url(rewrite(url)).method(method, body);
            // Read on every send, so signing in or out changes the header from the next request
            // on.
            String token = ShareApp.getInstance().getToken();
            if (!TextUtils.isEmpty(token)) {
                b.header("APP-TOKEN", token);
            }
            request = b.build();
        } catch (RuntimeException e) {
            deliver(cb, callId, ResultCode.RESULT_OTHER_EXCEPT, null, "请求地址错误: " + url);
            return;
        }
        // enqueue runs the call on OkHttp's dispatcher threads, and both callbacks run there too,
        // which is why each path goes through deliver.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Covers connection failures, timeouts and cancelled calls alike with one
                // network-error message.
                deliver(cb, callId, ResultCode.RESULT_IO_ERROR, null, "网络异常，请检查网络连接");
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The whole body is read as a string here; an IOException while reading is
                    // reported as a network error.
                    String text = response.body() != null ? response.body().string() : "";
                    handleResponse(response.code(), text, cb, callId);
                } catch (IOException e) {
                    deliver(cb, callId, ResultCode.RESULT_IO_ERROR, null, "网络异常，请检查网络连接");
                } finally {
                    // Closing in finally releases the connection whether reading and handling
                    // succeed or throw.
                    response.close();
                }
            }
        });
    }

    /** Unwraps {code, message, data}; a body that is no such envelope is the data itself. */
    private void handleResponse(int httpCode, String text, RequestCallBack cb, int callId) {
        JsonObject env = null;
        int code = httpCode;
        try {
            JsonElement root = JsonParser.parseString(text);
            // Only a JSON object with "code" or "data" counts as an envelope; other JSON, or text
            // that is not JSON, stays env == null and the whole text is the data.
            if (root.isJsonObject() && (root.getAsJsonObject().has("code") || root.getAsJsonObject().has("data"))) {
                env = root.getAsJsonObject();
                if (env.has("code") && !env.get("code").isJsonNull()) {
                    // An envelope code that is not a number throws here; the catch then clears env
                    // and code keeps the HTTP status.
                    code = env.get("code").getAsInt();
                }
            }
        } catch (RuntimeException notJson) {
            env = null;
        }
        String message = env != null ? string(env.get("message")) : "";
        // An HTTP status of 300 or more fails whatever the body says; otherwise the envelope code
        // must be RESULT_OK or RESULT_RUN_OK.
        if (httpCode >= 300 || (code != ResultCode.RESULT_OK && code != ResultCode.RESULT_RUN_OK)) {
            int status = httpCode >= 300 ? httpCode : code;
            // E.g. HTTP 401 gives RESULT_UNAUTHORIZED, HTTP 503 gives RESULT_SERVER_ERROR, and
            // HTTP 404 gives RESULT_API_FAILD with "请求失败(404)" when the body has no message.
            int errorNo = status == 401 ? ResultCode.RESULT_UNAUTHORIZED
                    : status >= 500 ? ResultCode.RESULT_SERVER_ERROR : ResultCode.RESULT_API_FAILD;
            if (TextUtils.isEmpty(message)) {
                message = errorNo == ResultCode.RESULT_UNAUTHORIZED ? "请先登录"
                        : errorNo == ResultCode.RESULT_SERVER_ERROR ? "服务器异常，请稍后再试"
                        : "请求失败(" + status + ")";
            }
            deliver(cb, callId, errorNo, null, message);
        } else {
            // On success the data is the envelope's "data" passed through string(), or the raw
            // text when the body is not an envelope.
            deliver(cb, callId, ResultCode.RESULT_OK, env != null ? string(env.get("data")) : text, message);
        }
    }

    /** Strings raw, objects and arrays as JSON text, missing or null as "". */
    private static String string(JsonElement e) {
        // E.g. "data": null gives "", "data": "ok" gives ok without quotes, and "data": {"id":1}
        // gives the text {"id":1}.
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** Calls onSuccess (errorNo RESULT_OK) or onFail on the main thread. */
    private void deliver(final RequestCallBack cb, final int callId, final int errorNo, final String data, final String message) {
        // Without a callback the outcome is dropped.
        if (cb == null) {
            return;
        }
        // A Handler per answer, so it always posts to the current main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (errorNo == ResultCode.RESULT_OK) {
                    // A null data becomes "", so onSuccess never receives null.
                    cb.onSuccess(callId, data == null ? "" : data, message);
                } else {
                    cb.onFail(callId, errorNo, message);
                }
            }
        });
    }
}
