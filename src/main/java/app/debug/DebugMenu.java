/*
 * Opens a debug menu dialog when a chosen view is tapped five times in quick succession, but only
 * if init enabled debug mode. init also switches event logging and crash monitoring on or off.
 * attachTrigger must come after init, since before it the flag is false and attaching does
 * nothing. The trigger view and the dialog are held through weak references.
 */
package app.debug;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;

import java.lang.ref.WeakReference;

import app.analytics.debug.DebugEventLog;
import app.crash.CrashMonitor;

public class DebugMenu {

    private static boolean debugEnabled;

    private static int tapCount = 0;

    private static long lastTapTime = 0;

    private static WeakReference<View> targetView;
    private static WeakReference<Dialog> dialogRef;

    /**
     * The reference is dropped even when the dialog is already gone or hidden.
     */
    private static void dismissDialog() {
        if (dialogRef != null && dialogRef.get() != null && dialogRef.get().isShowing()) {
            dialogRef.get().dismiss();
            dialogRef.clear();
        }
        dialogRef = null;
    }

    // Five taps, each within 500 ms of the previous one, open the debug menu.
    private static void countTap(Context context) {
        if (!debugEnabled) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        // A gap over 500 ms starts the count over; exactly 500 keeps it. Example: taps at 0, 300,
        // 700, 1100 and 1400 ms reach five and open the menu, while a 600 ms pause before the
        // fourth tap resets the count to 1.
        if (currentTime - lastTapTime > 500) {
            tapCount = 0;
        }
        lastTapTime = currentTime;

        tapCount++;

        if (tapCount < 5) {
            return;
        }

        tapCount = 0;
        showDialog(context);
    }

    public static void init(boolean enabled, Application appCtx) {
        debugEnabled = enabled;
        DebugEventLog.init(enabled);

        CrashMonitor.init(enabled, appCtx);
    }

    private static void showDialog(Context context) {
        // A dialog needs a themed context such as an Activity; any other context is ignored and no
        // dialog appears.
        if (context != null && context instanceof ContextThemeWrapper) {
            dismissDialog();

            DebugMenuDialog dialog = new DebugMenuDialog(context);
            dialogRef = new WeakReference<>(dialog);
            try {
                dialogRef.get().show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public static void attachTrigger(View v) {
        if (!debugEnabled || v== null) {
            return;
        }
        targetView = new WeakReference<>(v);
        // Replaces any click listener already set on the view.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (targetView != null && targetView.get() != null) {
                    countTap(targetView.get().getContext());
                }
            }
        });
    }

    public static void detach() {
        if (!debugEnabled) {
            return;
        }
        dismissDialog();

        if (targetView != null) {
            targetView.clear();
            targetView = null;
        }
    }

}
