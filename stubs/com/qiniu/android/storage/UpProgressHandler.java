// Stand-in for the Qiniu cloud storage SDK (see UploadManager): told how far an upload has got.
package com.qiniu.android.storage;

public interface UpProgressHandler {
    /** On the main thread: the part of the file sent, 0 to 1. */
    void progress(String key, double percent);
}
