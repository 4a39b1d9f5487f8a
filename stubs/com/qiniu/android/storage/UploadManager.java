// Stand-in for the Qiniu upload SDK's com.qiniu.android.storage.UploadManager (Qiniu's picture store
// can't be reached, and the served SDK only uploads to Qiniu's own hosts unless the given lines are
// rewritten). put() sends the file the way the app's backend stand-in takes it: a POST of the file's
// bytes to <server>/qiniu/upload with the upload token and the key as query fields, the server being
// the one the app is pointed at (util/ConstantValue.HOST). The server keeps the file under the key
// (and serves it at /files/<key>) and answers {"key","hash"}, or {"error"} when it refuses the token.
// The handlers are called on the main thread, as the SDK does.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;
import com.wx.one.util.ConstantValue;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class UploadManager {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public void put(final String filePath, final String key, final String token, final UpCompletionHandler completion,
            final UploadOptions options) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResponseInfo info;
                JSONObject response = null;
                // Cancellation is asked only once, before the file is read, so an upload already
                // sent runs to its end; the SDK also asks the signal while the upload is under
                // way.
                if (options != null && options.cancellationSignal != null && options.cancellationSignal.isCancelled()) {
                    info = new ResponseInfo(-2, "cancelled by user");
                } else {
                    try {
                        byte[] data = read(new FileInputStream(filePath));
                        URL url = new URL("http://" + ConstantValue.HOST + ":8081/qiniu/upload?key="
                                + URLEncoder.encode(key, "UTF-8") + "&token=" + URLEncoder.encode(token, "UTF-8"));
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/octet-stream");
                        try (OutputStream out = conn.getOutputStream()) {
                            out.write(data);
                        }
                        int status = conn.getResponseCode();
                        response = new JSONObject(new String(read(conn.getInputStream()), "UTF-8"));
                        conn.disconnect();
                        info = new ResponseInfo(status, response.has("error") ? response.optString("error") : null);
                    } catch (IOException | JSONException e) {
                        info = new ResponseInfo(-1, String.valueOf(e.getMessage()));
                    }
                }
                final ResponseInfo result = info;
                final JSONObject reply = response;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // Progress is reported once, as 1.0, and only after a successful upload;
                        // the SDK reports it again and again while the bytes are being sent.
                        if (result.isOK() && options != null && options.progressHandler != null) {
                            options.progressHandler.progress(key, 1.0);
                        }
                        if (completion != null) {
                            completion.complete(key, result, reply);
                        }
                    }
                });
            }
        }).start();
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
