package app.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.strange.androidlib.func.ThrowingRunnable;

/**
 * A named thread with a looper that runs posted tasks in order. A task that throws is logged and
 * the thread goes on with the next one.
 */
public class WorkerThread extends HandlerThread {

    private static final String TAG = "WorkerThread";
    private Handler handler;

    public WorkerThread(String name) {
        super(name);
    }

    @Override
    public synchronized void start() {
        super.start();
        handler = new Handler(getLooper());
    }

    public void post(ThrowingRunnable task) {
        if (handler == null) {
            return;
        }
        handler.post(() -> {
            try {
                task.run();
            } catch (Throwable e) {
                Log.e(TAG, getName() + ": task failed", e);
            }
        });
    }
}
