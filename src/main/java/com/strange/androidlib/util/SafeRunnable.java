package com.strange.androidlib.util;

/**
 * A runnable whose work, in doRun, is run by SafeRunner so that a failure is logged instead of
 * ending the thread.
 */
public interface SafeRunnable extends Runnable {
    void doRun() throws Exception;
}
