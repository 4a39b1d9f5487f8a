/*
 * Chains two steps: SilentTask's run on the pool thread that runs the task, then a post to the
 * main looper for the UI step.
 */
package com.wx.one.util.net;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs runInBackground on the engine's thread, then runInUIThread on the main thread.
 */
public abstract class UITask extends SilentTask {

  private static final Handler mainHandler = new Handler(Looper.getMainLooper());

  @Override
  public void run() {
    super.run();
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        // Cancellation is checked only here, on the main thread, after the background step. A
        // canceled task skips the UI step but is still marked FINISHED.
        if (!mCanceled) {
          runInUIThread();
        }
        mStatus = Status.FINISHED;
      }
    });
  }

  public abstract void runInUIThread();
}
