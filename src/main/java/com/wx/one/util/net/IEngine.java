/*
 * Contract for an executor that accepts tasks and can be shut down.
 */
package com.wx.one.util.net;

public interface IEngine {

  public void shutdown();

  public void submit(ITask task);
}
