/*
 * Starts its own thread from the constructor, prepares a Looper there and publishes a handler
 * bound to it; post runs runnables on that thread in queue order. quit sends a message through the
 * same queue, so work posted earlier runs before the loop stops. Once Looper.loop returns, the
 * handler is cleared.
 */
package com.prilaren.instories.colorgrade;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs a Looper on its own thread. post and quit are ignored before the thread has created its
 * handler.
 */
public class LooperThread implements Runnable {

    /**
     * Null until the worker thread has prepared its Looper, and null again after the loop returns.
     */
    private LooperHandler handler;

    public LooperThread() {
        startThread();
    }

    private void startThread() {
        new Thread(this).start();
    }

    public void post(Runnable runnable) {
        // Read into a local once, so a reset to null between the check and the call cannot throw.
        LooperHandler handler = this.handler;
        if (handler != null) {
            handler.post(runnable);
        }
    }

    public void quit() {
        LooperHandler handler = this.handler;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(LooperHandler.MSG_QUIT));
        }
    }


    @Override
    public void run() {
        Looper.prepare();
        // The no-argument Handler constructor binds to the current thread's Looper, which
        // Looper.prepare has just created.
        handler = new LooperHandler();
        Looper.loop();
        // 退出
        handler = null;
    }


    private static class LooperHandler extends Handler {

        static final int MSG_START = 1;
        static final int MSG_QUIT = 2;


        private void quitLooper() {
            // handleMessage runs on the worker thread, so myLooper is that thread's own loop.
            Looper.myLooper().quit();
        }

        @Override
        public void handleMessage(Message msg) {
            final int what = msg.what;

            switch (what) {

                case MSG_QUIT:
                    quitLooper();

                    break;
            }
        }
    }


}
