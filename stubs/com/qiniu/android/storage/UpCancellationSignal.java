// Stand-in for the Qiniu cloud storage SDK (see UploadManager): asked whether to give an upload up.
package com.qiniu.android.storage;

public interface UpCancellationSignal {
    boolean isCancelled();
}
