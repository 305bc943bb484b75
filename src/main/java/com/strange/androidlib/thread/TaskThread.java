package com.strange.androidlib.thread;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A named looper thread that runs posted tasks in order until released.
 */
public class TaskThread extends HandlerThread {

    private Handler handler;

    public TaskThread(String name) {
        super(name);
    }

    @Override
    public synchronized void start() {
        super.start();
        handler = new Handler(getLooper());
    }

    /** Returns false when the thread was not started or has been released. */
    public boolean post(Runnable task) {
        Handler h = handler;
        return h != null && h.post(task);
    }

    /** Drops queued tasks and ends the thread after the running one. */
    public void release() {
        Handler h = handler;
        handler = null;
        if (h != null) {
            h.removeCallbacksAndMessages(null);
        }
        quitSafely();
    }
}
