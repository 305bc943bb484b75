package com.prilaren.instories.util;

/**
 * Starts long-running loops (an encoder's drain loop) each on a thread of its own.
 */
public class ThreadUtils2 {

    public static void execute(Runnable runnable) {
        Thread thread = new Thread(runnable, "ThreadUtils2-loop");
        thread.start();
    }
}
