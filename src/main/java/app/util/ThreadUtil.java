package app.util;

import com.prilaren.instories.util.ThreadUtils;

/**
 * Main-thread and background helpers under the names the animated-story code uses; the work is
 * done by {@link ThreadUtils}.
 */
public class ThreadUtil {

    public static void runOnMainThread(Runnable runnable) {
        ThreadUtils.runOnUiThread(runnable);
    }

    public static void runOnMainThreadDelayed(Runnable runnable, long delayMs) {
        ThreadUtils.runOnUiThreadDelayed(runnable, delayMs);
    }

    public static void runInBackground(Runnable runnable) {
        ThreadUtils.runInBackground(runnable);
    }
}
