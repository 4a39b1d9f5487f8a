// Stand-in for the Qiniu upload SDK's com.qiniu.android.storage.UpCompletionHandler.
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

/** Told on the main thread when an upload ended; response is the store's reply (null when none). */
public interface UpCompletionHandler {
    void complete(String key, ResponseInfo info, JSONObject response);
}
