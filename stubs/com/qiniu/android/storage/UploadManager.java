// Stand-in for the Qiniu cloud storage SDK (com.qiniu:qiniu-android-sdk), whose UploadManager() sends
// to Qiniu's own hosts and can't be pointed at the local server without rewriting the app's
// `new UploadManager()`. This one sends the file to the stand-in server's picture store
// (http://<wx.server>:8081/upload?token=..&key=.., the file as the request body), which keeps it
// under the key if the upload token is one it gave out, and reports back on the main thread.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;
import com.wx.one.util.ConstantValue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public final class UploadManager {
    private static final ExecutorService SENDER = Executors.newCachedThreadPool();
    private final Handler main = new Handler(Looper.getMainLooper());

    public UploadManager() {
    }

    /** Uploads the file at filePath under key with the upload token; the handler hears the outcome. */
    public void put(final String filePath, final String key, final String token, final UpCompletionHandler handler,
            final UploadOptions options) {
        SENDER.execute(new Runnable() {
            @Override
            public void run() {
                if (options != null && options.cancellationSignal != null && options.cancellationSignal.isCancelled()) {
                    deliver(handler, key, new ResponseInfo(-2, "cancelled"), null);
                    return;
                }
                ResponseInfo info;
                JSONObject answer = null;
                try {
                    byte[] file = Files.readAllBytes(new File(filePath).toPath());
                    String url = "http://" + ConstantValue.HOST + ":8081/upload?token=" + URLEncoder.encode(token, "UTF-8")
                            + "&key=" + URLEncoder.encode(key, "UTF-8");
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/octet-stream");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(file);
                    }
                    int status = conn.getResponseCode();
                    JSONObject reply = new JSONObject(read(conn.getInputStream()));
                    conn.disconnect();
                    if (status == 200 && reply.optInt("Result") == 1) {
                        answer = reply.optJSONObject("Data");
                        info = new ResponseInfo(status, null);
                    } else {
                        info = new ResponseInfo(status, reply.optString("Message"));
                    }
                } catch (IOException | JSONException e) {
                    info = new ResponseInfo(-1, e.toString());
                }
                if (info.isOK() && options != null && options.progressHandler != null) {
                    final UpProgressHandler progress = options.progressHandler;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            progress.progress(key, 1.0);
                        }
                    });
                }
                deliver(handler, key, info, answer);
            }
        });
    }

    private void deliver(final UpCompletionHandler handler, final String key, final ResponseInfo info, final JSONObject answer) {
        main.post(new Runnable() {
            @Override
            public void run() {
                handler.complete(key, info, answer);
            }
        });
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
}
