package com.prilaren.instories.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on the main (UI) thread or on a shared pool of background threads. Callers across the
 * app use several names for the same two jobs; each name below is one of them.
 */
public class ThreadUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "ThreadUtils-bg");
        t.setDaemon(true);
        return t;
    });

    /** Runs at once when called on the main thread, else posts it to the main thread. */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    public static void runOnUiThread(Runnable runnable, long delayMs) {
        runOnUiThreadDelayed(runnable, delayMs);
    }

    public static void runOnUiThreadDelayed(Runnable runnable, long delayMs) {
        MAIN.postDelayed(runnable, delayMs);
    }

    /** Runs the task on a background thread of the shared pool. */
    public static void runInBackground(Runnable runnable) {
        POOL.execute(runnable);
    }

    public static void runOnUIThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public static void runOnMainThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public static void runOnMain(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public static void runOnUi(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public static void runUI(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public static void runOnUiDelayed(Runnable runnable, long delayMs) {
        runOnUiThreadDelayed(runnable, delayMs);
    }

    public static void postDelayed(Runnable runnable, long delayMs) {
        runOnUiThreadDelayed(runnable, delayMs);
    }

    public static void runDelayed(Runnable runnable, long delayMs) {
        runOnUiThreadDelayed(runnable, delayMs);
    }

    public static void runBackground(Runnable runnable) {
        runInBackground(runnable);
    }

    public static void runOnBackground(Runnable runnable) {
        runInBackground(runnable);
    }

    public static void runAsync(Runnable runnable) {
        runInBackground(runnable);
    }
}
