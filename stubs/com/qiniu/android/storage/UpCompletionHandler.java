// Stand-in for the Qiniu upload SDK's com.qiniu.android.storage.UpCompletionHandler.
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
    /** Called on the main thread once the upload ended; response is the store's answer (null on failure). */
    void complete(String key, ResponseInfo info, JSONObject response);
}
