// Stand-in for the Qiniu upload SDK's com.qiniu.android.storage.UploadManager (the served SDK can't be
// pointed at a local server: its default zone asks Qiniu's own hosts where to upload). put() sends
// the file to the stand-in server's picture store instead: POST <server>:8081/qiniu/upload?key=&token=
// with the file's bytes, the server (ConstantValue.HOST) being the one the app talks to. The server
// keeps the file under the key if it gave out the token. As in the SDK, the handlers run on the main
// thread.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;
import com.wx.one.util.ConstantValue;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class UploadManager {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public void put(final String filePath, final String key, final String token,
                    final UpCompletionHandler completionHandler, final UploadOptions options) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                ResponseInfo info;
                JSONObject answer = null;
                try {
                    byte[] bytes = Files.readAllBytes(new File(filePath).toPath());
                    progress(options, key, 0);
                    HttpURLConnection conn = (HttpURLConnection) new URL("http://" + ConstantValue.HOST
                            + ":8081/qiniu/upload?key=" + URLEncoder.encode(key == null ? "" : key, "UTF-8")
                            + "&token=" + URLEncoder.encode(token == null ? "" : token, "UTF-8")).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/octet-stream");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(bytes);
                    }
                    int code = conn.getResponseCode();
                    JSONObject reply = new JSONObject(read(conn.getInputStream()));
                    conn.disconnect();
                    boolean ok = code == 200 && reply.optInt("Result") == 1;
                    info = new ResponseInfo(ok ? 200 : 400, ok ? null : reply.optString("Message"));
                    answer = ok ? reply.optJSONObject("Data") : null;
                    if (ok) progress(options, key, 1);
                } catch (Exception e) {
                    info = new ResponseInfo(-1, String.valueOf(e.getMessage()));
                }
                final ResponseInfo done = info;
                final JSONObject response = answer;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        completionHandler.complete(key, done, response);
                    }
                });
            }
        });
    }

    private static void progress(final UploadOptions options, final String key, final double percent) {
        if (options == null || options.progressHandler == null) return;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                options.progressHandler.progress(key, percent);
            }
        });
    }

    private static String read(InputStream in) throws java.io.IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
