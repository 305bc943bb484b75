/*
 * Detects crashes and ANRs in debug mode only and passes them to CrashRecorder. When debug mode is
 * on, init wraps the default uncaught-exception handler, so each uncaught throwable is recorded
 * before the earlier handler runs. It also starts a watchdog thread that posts a message to the
 * main looper every five seconds. If that message goes unhandled, the watchdog reports the main
 * thread's stack. Activity lifecycle callbacks keep currentActivity set to the last resumed
 * activity, which the watchdog attaches to each ANR report.
 */
package app.crash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class CrashMonitor {

    /**
     * Canonical name of the last resumed activity, or null before any resume. It is volatile
     * because the main thread writes it and the watchdog thread reads it.
     */
    private static volatile String currentActivity;

    private static void installMainThreadCatcher() {
        try {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Keep the main looper running after an exception and record it.
                    while (true) {
                        try {
                            Looper.loop();
                        } catch (Exception e) {
                            CrashRecorder.getInstance().reportCrash(e, null);
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            String initCrashCatcher = "initCrashCatcher: init main thread catcher failed," + e.getMessage();
            e.getStackTrace();
        }
    }

    public static void init(boolean debugMode, Application application) {
        // With debug mode off nothing is installed, so no crashes or ANRs are recorded.
        if (!debugMode) return;

        installUncaughtHandler();
        startAnrWatchdog(application);
    }

    private static void startAnrWatchdog(Application application) {
        new Thread(new Runnable() {

            // Only tickHandler increments tickCount, and it does so on the main thread.
            // lastReportedTick keeps the count at the last report, so one stall is reported once.
            private final long intervalMillis = 5000;
            private volatile int tickCount = 0;
            private volatile int lastReportedTick = -1;

            @SuppressLint("HandlerLeak")
            private Handler tickHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    tickCount++;
                }
            };

            @Override
            public void run() {
                while (true) {
                    // Snapshot taken before posting: if the main thread handles the message during
                    // the sleep, tickCount will differ afterwards.
                    int currentTickCount = tickCount;
                    tickHandler.sendMessage(Message.obtain());
                    try {
                        Thread.currentThread().sleep(intervalMillis);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Example: the snapshot is 7 and a message is posted. If tickCount is still 7
                    // after 5000 ms, the main looper has not run the message, so the stack is
                    // reported and lastReportedTick becomes 7. If the stall continues, the next
                    // round still reads 7 and is skipped. Once the queued messages run, the count
                    // moves on and detection starts over.
                    if (tickCount == currentTickCount) {
                        if (tickCount != lastReportedTick) {
                            // the main thread did not handle the tick; the same stall is reported only once
                            lastReportedTick = tickCount;
                            // The stack is read from the watchdog thread while the main thread is
                            // blocked, so it shows where the main thread is waiting.
                            Thread mainThread = Looper.getMainLooper().getThread();
                            try {
                                CrashRecorder.getInstance().reportAnr(currentActivity, mainThread.getStackTrace());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }).start();
        // Registered after the watchdog starts, so an ANR before the first resume carries a null
        // activity, which reportAnr stores as an empty string.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity.getClass().getCanonicalName();
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    private static void installUncaughtHandler() {
        try {
            // Kept so the existing handling still runs after the crash is recorded.
            final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    String uncaughtException = "uncaughtException: msg=" + ex.getMessage() + " thread=" + thread.getName();
                    // reportCrash only queues the record and file write on the recorder's executor
                    // and returns at once.
                    CrashRecorder.getInstance().reportCrash(ex, null);
                    try {
                        // The 600 ms pause gives that queued task time to run before the previous
                        // handler takes over. The write is not awaited, so a slow save may not
                        // finish.
                        Thread.currentThread().sleep(600);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // With no earlier handler, handling of the throwable ends here once it is
                    // recorded.
                    if (previousHandler != null) {
                        previousHandler.uncaughtException(thread, ex);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
