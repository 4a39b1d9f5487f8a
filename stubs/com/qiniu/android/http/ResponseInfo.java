// Stand-in for the Qiniu upload SDK's com.qiniu.android.http.ResponseInfo: how one upload ended.
package com.qiniu.android.http;

public final class ResponseInfo {
    /** The HTTP status, or -1 when the server could not be reached. */
    public final int statusCode;
    /** Why the upload failed, null when it succeeded. */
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
        return "{statusCode:" + statusCode + ", error:" + error + "}";
    }
}
