/*
 * All traffic shares one lazily built singleton: the static helpers fetch it through getInstance,
 * so the client, cookie jar and handler are created on first use. Cookies are kept in a
 * MemoryCookieStore, so a session lasts only as long as the process or until deleteCookie is
 * called. For get and post, the response is read in full on OkHttp's worker thread and the outcome
 * is posted through a main-looper Handler; download instead streams the body straight to disk.
 */
package com.quavalor.jy.qiche.core.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quavalor.jy.qiche.core.http.cookie.CookieJarImpl;
import com.quavalor.jy.qiche.core.http.cookie.store.MemoryCookieStore;
import com.quavalor.jy.qiche.core.http.okdownload.OkDownloadEnqueueListener;
import com.quavalor.jy.qiche.core.http.okdownload.OkDownloadError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 网络请求：一个 OkHttpClient，cookie 保存在 CookieJarImpl 中，所以登录后的会话对之后的请求都有效。
 * get/post/enqueue 的结果都在主线程回调 OnHttpListener；download 的回调在下载线程。
 */
public class OkHttp {

    private static final String TAG = "OkHttp";

    /**
     * Used only by the raw-string post, which labels the body as UTF-8 form data whatever its
     * content.
     */
    private static final MediaType MEDIA_TYPE_FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static OkHttp instance;

    private final OkHttpClient client;
    private final CookieJarImpl cookieJar;
    private final Handler handler;

    /**
     * Private, so that getInstance is the only way to build the client, cookie jar and handler
     * together; the main-looper Handler is what moves listener calls onto the UI thread.
     */
    private OkHttp() {
        cookieJar = new CookieJarImpl(new MemoryCookieStore());
        client = new OkHttpClient.Builder().cookieJar(cookieJar).build();
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Synchronized, so that two threads calling at once cannot build two clients with separate
     * cookie jars.
     */
    public static synchronized OkHttp getInstance() {
        if (instance == null) {
            instance = new OkHttp();
        }
        return instance;
    }

    /**
     * Sends a GET with no query parameters by passing an empty map.
     */
    public static void get(String url, OnHttpListener listener) {
        get(url, new HashMap<String, String>(), listener);
    }

    /**
     * 参数拼在查询串中
     */
    public static void get(String url, Map<String, String> data, OnHttpListener listener) {
        // HttpUrl.get throws IllegalArgumentException for a malformed URL; this happens on the
        // caller's thread, before anything is enqueued.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        if (data != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                // Entries with a null key or value are skipped. addQueryParameter percent-encodes
                // the rest; for example, q mapped to "a b" gives ?q=a%20b.
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
        }
        Request request = new Request.Builder().url(builder.build()).get().build();
        enqueue(request, listener);
    }

    public static void post(String url, OnHttpListener listener) {
        post(url, new HashMap<String, String>(), listener);
    }

    /**
     * 参数以表单提交
     */
    public static void post(String url, Map<String, String> data, OnHttpListener listener) {
        FormBody.Builder builder = new FormBody.Builder();
        if (data != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                // Null keys or values are dropped, as for GET; FormBody URL-encodes the rest.
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.add(entry.getKey(), entry.getValue());
                }
            }
        }
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        enqueue(request, listener);
    }

    /**
     * body 原样提交
     */
    public static void post(String url, String body, OnHttpListener listener) {
        // A null body becomes an empty one; any other string is sent exactly as given, without
        // encoding.
        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_FORM, body == null ? "" : body);
        Request request = new Request.Builder().url(url).post(requestBody).build();
        enqueue(request, listener);
    }

    /**
     * Public so callers can send a custom Request. The call runs asynchronously and this method
     * returns at once.
     */
    public static void enqueue(Request request, final OnHttpListener listener) {
        final OkHttp okHttp = getInstance();
        Log.d(TAG, request.method() + " " + request.url());
        okHttp.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures with no response at all, such as no connection or a timeout, report
                // code -1, which no HTTP status uses.
                okHttp.deliverFailure(listener, -1, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code = response.code();
                String result;
                try {
                    ResponseBody body = response.body();
                    // The body can be read only once, so it is read to a string before any
                    // callback; the finally block closes the response right after.
                    result = body == null ? "" : body.string();
                } catch (IOException e) {
                    // A read error after the headers arrived keeps the real HTTP status as the
                    // code.
                    okHttp.deliverFailure(listener, code, e.toString());
                    return;
                } finally {
                    response.close();
                }
                // Only statuses 200 to 299 count as success; any other status reports the status
                // line's message and discards the body read above.
                if (response.isSuccessful()) {
                    okHttp.deliverSuccess(listener, code, result);
                } else {
                    okHttp.deliverFailure(listener, code, response.message());
                }
            }
        });
    }

    /**
     * Posting to the main-looper Handler makes the listener run on the UI thread; with a null
     * listener, the result is dropped.
     */
    private void deliverSuccess(final OnHttpListener listener, final int code, final String result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onHttpSuccess(code, result);
                }
            }
        });
    }

    /**
     * Mirrors deliverSuccess for errors, so both outcomes reach the listener on the same thread.
     */
    private void deliverFailure(final OnHttpListener listener, final int code, final String error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onHttpFailure(code, error);
                }
            }
        });
    }

    /**
     * 下载文件到 fileName（完整路径）。回调在下载线程中执行。
     */
    public void download(String url, final String fileName, final OkDownloadEnqueueListener listener) {
        Request request = new Request.Builder().url(url).get().build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onError(new OkDownloadError("下载失败：" + e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file = new File(fileName);
                try {
                    ResponseBody body = response.body();
                    // A non-2xx status or a missing body ends with onError before any output
                    // stream is opened.
                    if (!response.isSuccessful() || body == null) {
                        listener.onError(new OkDownloadError("下载失败：" + response.code() + " " + response.message()));
                        return;
                    }
                    // contentLength is -1 when the server sends no length. onStart then receives
                    // -1, and the total > 0 check below skips every progress report.
                    long total = body.contentLength();
                    listener.onStart((int) total);
                    File parent = file.getParentFile();
                    // Missing parent directories are created. The mkdirs result is not checked, so
                    // a failure shows up as an IOException from FileOutputStream.
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    InputStream in = body.byteStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        long current = 0;
                        int lastProgress = 0;
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            current += len;
                            if (total > 0) {
                                // The percentage is computed in long before dividing; for example,
                                // 4096 of 10000 bytes gives 40. onProgress fires only when this
                                // whole number changes, so there are at most 100 calls.
                                int progress = (int) (current * 100 / total);
                                if (progress != lastProgress) {
                                    lastProgress = progress;
                                    listener.onProgress(progress, total, current);
                                }
                            }
                        }
                    } finally {
                        // The file stream is closed even when a read or write fails; the input
                        // stream is released when the response is closed below.
                        out.close();
                    }
                    listener.onFinish();
                } catch (IOException e) {
                    // On any I/O error the partly written file is deleted, so no truncated
                    // download is left behind.
                    file.delete();
                    listener.onError(new OkDownloadError("下载失败：" + e.getMessage()));
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * 清除保存的 cookie（退出登录）
     */
    public void deleteCookie() {
        // Removes every cookie from the shared store, so later requests on the singleton go out
        // without the old session.
        cookieJar.getCookieStore().removeAll();
    }

    /**
     * Each request triggers exactly one of these callbacks, none when the listener is null. code
     * is the HTTP status, or -1 when no response arrived.
     */
    public interface OnHttpListener {
        void onHttpFailure(int code, String error);

        void onHttpSuccess(int code, String result);
    }
}
