/*
 * Receives the outcome of an asynchronous CrashRecorder task.
 */
package app.crash;

public interface ResultCallback<T> {
    void onResult(T result);
}
