// Stand-in for the Qiniu cloud storage SDK (see UploadManager): told when an upload has ended.
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
    /** On the main thread: the key, how it went, and the store's answer (null on failure). */
    void complete(String key, ResponseInfo info, JSONObject response);
}
