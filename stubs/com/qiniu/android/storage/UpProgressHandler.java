// Stand-in for the Qiniu upload SDK's com.qiniu.android.storage.UpProgressHandler.
package com.qiniu.android.storage;

/** Told on the main thread how far an upload is (0 to 1). */
public interface UpProgressHandler {
    void progress(String key, double percent);
}
