package com.strange.androidlib.func;

/**
 * A task that may throw a checked exception.
 */
public interface ThrowingRunnable {
    void run() throws Exception;
}
