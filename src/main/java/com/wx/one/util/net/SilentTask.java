/*
 * Base task whose run applies the requested thread priority, marks itself running, then calls the
 * subclass's runInBackground unless cancelled, logging any thrown Exception instead of propagating
 * it.
 */
package com.wx.one.util.net;

import android.os.Process;

import com.wx.one.util.Logger;

/**
 * 执行异常也不打印堆栈
 */
public abstract class SilentTask implements ITask {

  private static final String TAG = "SilentTask";

  protected volatile boolean mCanceled = false;
  /** 初始化为{@link ITask.Status#PENDING}状态 */
  protected int mStatus = Status.PENDING;
  protected volatile int mThreadPriority = Process.THREAD_PRIORITY_BACKGROUND;

  @Override
  public void run() {
    // The priority is set on whichever thread executes run, so a change must come before run
    // starts.
    Process.setThreadPriority(mThreadPriority);
    mStatus = Status.RUNNING;
    // Cancellation is checked only once, so a cancel during runInBackground is noticed only if the
    // subclass polls isCanceled.
    if (!mCanceled) {
      try {
        runInBackground();
      } catch (Exception e) {
        Logger.i(TAG, "" + e);
      }
    }
  }

  public abstract void runInBackground();

  @Override
  public int getStatus() {
    return mStatus;
  }

  @Override
  public boolean isCanceled() {
    return mCanceled;
  }

  /** 子类不可覆盖 */
  @Override
  public final void cancel() {
    mCanceled = true;
  }

  @Override
  public void setThreadPriority(int priority) {
    mThreadPriority = priority;
  }
}
