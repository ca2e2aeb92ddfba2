/*
 * Sends form-encoded GET and POST requests to the server and turns each answer into one callback
 * on the main thread. init must run first, because it creates the main-thread Handler and, once
 * only, the three-thread pool. get and post encode their parameters and call request, which does
 * the blocking HTTP exchange on a pool thread. request hands the status and body to
 * handleResponse, which picks the outcome, and deliver posts that outcome to the Handler. get
 * wraps its GetCallback in a PostCallback, so both methods share one path.
 */
package com.brabevik.uread.manager.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.brabevik.uread.util.GsonHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * HTTP client of the app's server. Requests run on a small pool of background threads; every
 * request ends in exactly one callback, always on the main thread. The server answers with a JSON
 * object {"code":0,"message":"…", …payload keys…}: code 0 gives onSuccess(whole body, message),
 * any other code gives onFailure(code, message). The models keep -1 for "not logged in", so the
 * client's own codes are the HTTP status for a non-2xx answer, -2 for a failed connection or
 * timeout and -3 for a body that is not such an object.
 */
public enum ApiClient {

    INSTANCE;

    /**
     * Also the name of every pool thread, so their log lines and stack dumps are easy to tell
     * apart.
     */
    public static final String TAG = ApiClient.class.getSimpleName();

    /**
     * Used when request throws before a status and body are read: bad URL, refused connection,
     * timeout or a read error.
     */
    private static final int CODE_NETWORK_ERROR = -2;
    /**
     * Used for a 2xx answer whose body has no numeric "code", including a body that is not JSON at
     * all.
     */
    private static final int CODE_BAD_RESPONSE = -3;

    private Context context;
    private ExecutorService executor;
    /**
     * Replaced on every init. The executor, by contrast, is created only on the first call.
     */
    private Handler handler;

    public interface GetCallback {

        void onSuccess(String result, String message);

        void onFailure(int code, String message);
    }

    public interface PostCallback {

        void onSuccess(String result, String message);

        void onFailure(int code, String message);
    }

    /**
     * Must run before get or post, since request uses executor and deliver uses handler. A second
     * call replaces the context and Handler but keeps the existing pool, so requests already
     * queued still run.
     */
    public void init(Context context) {
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper());
        if (executor == null) {
            executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, TAG);
                    // Daemon threads do not keep the VM alive at exit.
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
    }

    /**
     * The server's address is the system property uread.server, read at each request, so tests
     * and the start command can point the app at another server.
     */
    private static String baseUrl() {
        String server = System.getProperty("uread.server", "http://127.0.0.1:8080");
        // Only one trailing slash is dropped. Paths here start with "/", so a property ending in
        // "/" would otherwise give "//" before "sms/send".
        return server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
    }

    /**
     * params may be null. They are sent in the query string.
     */
    public void get(String path, Map<String, String> params, final GetCallback callback) {
        String query = encodeParams(params);
        // An empty query leaves the path bare, so get with null or empty params never appends "?".
        request("GET", query.isEmpty() ? path : path + "?" + query, null, new PostCallback() {

            @Override
            public void onSuccess(String result, String message) {
                callback.onSuccess(result, message);
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onFailure(code, message);
            }
        });
    }

    /**
     * params may be null. They are sent as an application/x-www-form-urlencoded UTF-8 body.
     */
    public void post(String path, Map<String, String> params, PostCallback callback) {
        // The encoded body is never null here: null params give "". So a POST always turns on
        // output and may send a zero-length body.
        request("POST", path, encodeParams(params), callback);
    }

    /**
     * A null value is sent as an empty string.
     */
    private static String encodeParams(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        if (params != null) {
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // '&' goes only between pairs. Example: {"phone":"1 2"} gives "phone=1+2",
                    // since URLEncoder writes a space as '+'. Pairs follow the map's iteration
                    // order.
                    if (builder.length() > 0) {
                        builder.append('&');
                    }
                    String value = entry.getValue() == null ? "" : entry.getValue();
                    builder.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                            .append('=')
                            .append(URLEncoder.encode(value, "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported, so this path is not expected and is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
        }
        return builder.toString();
    }

    private void request(final String method, final String path, final String body, final PostCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int status;
                String text;
                HttpURLConnection connection = null;
                try {
                    // baseUrl is read again for each request, so a changed property applies from
                    // the next request on.
                    connection = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
                    connection.setRequestMethod(method);
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(20000);
                    connection.setRequestProperty("Accept", "application/json");
                    if (body != null) {
                        byte[] bytes = body.getBytes("UTF-8");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        // Declaring the exact byte length sends Content-Length and lets the body
                        // stream without being buffered by the connection.
                        connection.setFixedLengthStreamingMode(bytes.length);
                        OutputStream out = connection.getOutputStream();
                        try {
                            out.write(bytes);
                        } finally {
                            out.close();
                        }
                    }
                    // getResponseCode completes the exchange; its status decides which stream
                    // holds the body.
                    status = connection.getResponseCode();
                    // For 4xx and 5xx the body is in the error stream; getInputStream would throw
                    // there and turn the server's message into -2. A 3xx status reads the normal
                    // stream and later fails the 2xx check.
                    text = readText(status >= 400 ? connection.getErrorStream() : connection.getInputStream());
                } catch (Exception e) {
                    Log.w(TAG, method + " " + path + " failed", e);
                    // Any exception ends here with the fixed network message. The return still
                    // runs the finally block, so the connection is always disconnected.
                    deliver(callback, false, CODE_NETWORK_ERROR, null, "网络连接失败，请稍后重试");
                    return;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // The body is already in memory, so parsing after disconnect is fine. This still
                // runs on the pool thread; only deliver switches to the main thread.
                handleResponse(method + " " + path, status, text, callback);
            }
        });
    }

    private void handleResponse(String request, int status, String text, PostCallback callback) {
        JsonObject json = null;
        try {
            // A parse error or a non-object body leaves json null. The error is logged, not
            // thrown.
            JsonElement element = GsonHelper.getJsonParser().parse(text);
            if (element.isJsonObject()) {
                json = element.getAsJsonObject();
            }
        } catch (Exception e) {
            Log.w(TAG, request + ": unreadable body", e);
        }
        // The message is read before the status check, so error answers can still carry the
        // server's own text.
        String message = json == null ? "" : getString(json, "message");

        if (status < 200 || status >= 300) {
            // A non-2xx answer reports the HTTP status as its code. An empty message is replaced
            // by a fallback that quotes it; for example, a 503 with no body gives a message
            // containing 503.
            deliver(callback, false, status, null, message.isEmpty() ? "服务器错误（" + status + "）" : message);
            return;
        }

        JsonElement code = json == null ? null : json.get("code");
        // A string such as "0" is a primitive but not a number, so it counts as a bad response
        // (-3), just as a missing code does.
        if (code == null || !code.isJsonPrimitive() || !code.getAsJsonPrimitive().isNumber()) {
            Log.w(TAG, request + ": no numeric code in " + text);
            deliver(callback, false, CODE_BAD_RESPONSE, null, "服务器返回的数据无法识别");
        } else if (code.getAsInt() == 0) {
            // Success passes the entire body text; callers pull their payload keys out of it.
            deliver(callback, true, 0, text, message);
        } else {
            // Server codes other than 0 pass through unchanged: {"code":1001,"message":"m"} gives
            // onFailure(1001, "m").
            deliver(callback, false, code.getAsInt(), null, message);
        }
    }

    private static String getString(JsonObject json, String key) {
        JsonElement element = json.get(key);
        // A missing key, JSON null, an object or an array gives "". Numbers and booleans come back
        // as their text.
        return element != null && element.isJsonPrimitive() ? element.getAsString() : "";
    }

    private static String readText(InputStream in) throws IOException {
        // getErrorStream may return null when there is no body. That is read as empty text, which
        // then fails parsing and leads to the status fallback message.
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // The body is decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private void deliver(final PostCallback callback, final boolean success, final int code, final String result, final String message) {
        // Both outcomes are posted to the main looper, and the success flag picks exactly one of
        // the two callback methods.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(result, message);
                } else {
                    callback.onFailure(code, message);
                }
            }
        });
    }
}
