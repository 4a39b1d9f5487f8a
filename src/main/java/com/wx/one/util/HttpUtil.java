/*
 * All public methods funnel into send. On the caller's thread it builds the form, adds the token
 * and shows the dialog. On a pooled thread it performs the POST and turns the outcome into a
 * BaseBean. It then posts back to the main thread to dismiss the dialog and call the callback. The
 * callback is always called, on failure as well, with the HTTP status or 0.
 */
package com.wx.one.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;

import com.wx.one.MyApp;
import com.wx.one.R;
import com.wx.one.bean.BaseBean;
import com.wx.one.callback.HttpCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The newer calls: POSTs the parameters as UTF-8 form fields to url (adding "token", the session
 * token of the signed-in account, unless the caller sent one) on a background thread, then hands the
 * reply {"Result":1,"Message":"...","Data":...} to the callback on the main thread. A dialog, when
 * given, is shown for the time of the request.
 * post, postWithDialog, request, requestWithDialog and sendRequest all send this way.
 */
public class HttpUtil {
    /**
     * Applies separately to connecting and to each read.
     */
    private static final int TIMEOUT_MS = 15000;
    /**
     * A cached pool opens a thread per concurrent request and reuses idle ones, so replies can
     * arrive in any order.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void post(String url, Map<String, ?> params, HttpCallback callback) {
        send(url, params, callback, null);
    }

    public static void post(String url, Map<String, ?> params, HttpCallback callback, Dialog dialog) {
        send(url, params, callback, dialog);
    }

    public static void postWithDialog(String url, Map<String, ?> params, HttpCallback callback, Dialog dialog) {
        send(url, params, callback, dialog);
    }

    public static void request(String url, Map<String, ?> params, HttpCallback callback) {
        send(url, params, callback, null);
    }

    public static void request(String url, Map<String, ?> params, HttpCallback callback, Dialog dialog) {
        send(url, params, callback, dialog);
    }

    public static void requestWithDialog(String url, Map<String, ?> params, HttpCallback callback, Dialog dialog) {
        send(url, params, callback, dialog);
    }

    public static void sendRequest(String url, Map<String, ?> params, HttpCallback callback) {
        send(url, params, callback, null);
    }

    public static void sendRequest(String url, Map<String, ?> params, HttpCallback callback, Dialog dialog) {
        send(url, params, callback, dialog);
    }

    private static void send(final String url, Map<String, ?> params, final HttpCallback callback, final Dialog dialog) {
        final StringBuilder form = new StringBuilder();
        // Matched without case, so a caller's "Token" also keeps the stored token out.
        boolean hasToken = false;
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                appendField(form, e.getKey(), e.getValue());
                hasToken |= "token".equalsIgnoreCase(e.getKey());
            }
        }
        String token = AccountUtils.getLoginToken();
        // An empty stored token adds no field.
        if (!hasToken && !token.isEmpty()) {
            appendField(form, "token", token);
        }
        // Not shown while its activity is finishing, since a finishing screen can't show a dialog.
        if (dialog != null && !dialog.isShowing() && !closing(dialog, false)) {
            dialog.show();
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                BaseBean reply;
                // Stays 0 when no response status was ever read, such as on a connect failure or
                // timeout.
                int code = 0;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT_MS);
                    conn.setReadTimeout(TIMEOUT_MS);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    code = conn.getResponseCode();
                    // Any status other than 200 becomes a failure with the common_abnormal text;
                    // the status still reaches the callback.
                    if (code == HttpURLConnection.HTTP_OK) {
                        reply = BaseBean.parse(read(conn.getInputStream()), text(R.string.common_nullorerror));
                    } else {
                        reply = BaseBean.failure(text(R.string.common_abnormal));
                    }
                    conn.disconnect();
                } catch (IOException e) {
                    reply = BaseBean.failure(text(R.string.common_abnormal));
                }
                // Copied into finals so the main-thread runnable can capture them.
                final BaseBean answer = reply;
                final int responseCode = code;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped once the activity is destroyed, since dismissing then can throw.
                        if (dialog != null && dialog.isShowing() && !closing(dialog, true)) {
                            dialog.dismiss();
                        }
                        if (callback != null) {
                            callback.onReply(answer, responseCode);
                        }
                    }
                });
            }
        });
    }

    private static void appendField(StringBuilder form, String key, Object value) {
        try {
            // Adds "&" before every field but the first; a null value is sent as an empty field,
            // "key=".
            form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(key, "UTF-8")).append('=')
                    .append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
        } catch (IOException e) {
            // UnsupportedEncodingException is an IOException, but UTF-8 is always supported, so
            // this isn't reached in practice.
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static String text(int resId) {
        return MyApp.getContext().getString(resId);
    }

    /** Whether the dialog's screen is finishing (so it can't show the dialog), or with destroyed, destroyed (so it can't dismiss it). */
    private static boolean closing(Dialog dialog, boolean destroyed) {
        Context context = dialog.getContext();
        // Unwraps wrappers such as a themed context until it reaches the Activity.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) {
            // An application or other non-activity context never blocks showing or dismissing.
            return false;
        }
        Activity activity = (Activity) context;
        return destroyed ? activity.isDestroyed() : activity.isFinishing();
    }
}
