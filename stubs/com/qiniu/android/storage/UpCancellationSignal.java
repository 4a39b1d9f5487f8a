// Stand-in for the Qiniu upload SDK's com.qiniu.android.storage.UpCancellationSignal.
package com.qiniu.android.storage;

/** Asked before an upload is sent whether it was cancelled. */
public interface UpCancellationSignal {
    boolean isCancelled();
}
