// Stand-in for the Qiniu cloud storage SDK (com.qiniu:qiniu-android-sdk; the served SDK can't be pointed
// at the local server without rewriting the app's `new UploadManager()`): the result of one upload.
package com.qiniu.android.http;

public final class ResponseInfo {
    /** The HTTP status, or -1 when the picture store could not be reached or the file not read. */
    public final int statusCode;
    /** Why the upload failed; null when it succeeded. */
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    @Override
    public String toString() {
        return "{status:" + statusCode + ", error:" + error + "}";
    }
}
