/*
 * Adapts a MediaExporter to SafeRunnable: doRun drives the exporter's encode loop, and run hands
 * this object to SafeRunner.run instead of calling doRun directly.
 */
package com.garviria.animatedstory.common;

import com.strange.androidlib.util.SafeRunner;

public final class TaskRunnable implements com.strange.androidlib.util.SafeRunnable {
  public final MediaExporter task;

  public TaskRunnable(MediaExporter task) {
    this.task = task;
  }

  @Override
  public final void doRun() throws Exception {
    task.runEncodeLoop();
  }

  @Override
  public void run() throws RuntimeException {
    SafeRunner.run((com.strange.androidlib.util.SafeRunnable)this);
  }
}
