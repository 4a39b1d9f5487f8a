/*
 * A lazily created, process-wide instance owns a pool of three threads; tasks beyond three wait in
 * the pool's queue.
 */
package com.wx.one.util.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one engine that runs the app's network tasks on a small thread pool.
 */
public class TaskEngine implements IEngine {

  private static TaskEngine instance;
  private ExecutorService executor = Executors.newFixedThreadPool(3);

  public static synchronized TaskEngine getInstance() {
    if (instance == null) {
      instance = new TaskEngine();
    }
    return instance;
  }

  @Override
  public void shutdown() {
    // Stops the shared pool for good; the instance is kept, so any later submit is rejected by the
    // executor.
    executor.shutdown();
  }

  @Override
  public void submit(ITask task) {
    // The returned Future is not kept, so a task's result or exception is never read here.
    executor.submit(task);
  }
}
