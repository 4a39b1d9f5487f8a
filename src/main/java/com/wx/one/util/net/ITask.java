/*
 * Runnable unit of work that reports a lifecycle status, carries a cooperative cancellation flag,
 * and lets its runner choose the thread priority.
 */
package com.wx.one.util.net;

public interface ITask extends Runnable {

  public interface Status {
    /** 已初始化但尚未运行 */
    public final int PENDING = 1;
    /** 正在运行中 */
    public final int RUNNING = 2;
    /** 已执行完成 */
    public final int FINISHED = 3;
  }

  public int getStatus();

  public void run();

  /** 是否被取消 */
  public boolean isCanceled();

  /** 设置取消 */
  public void cancel();

  /** 设置线程优先级 */
  public void setThreadPriority(int priority);
}
