/*
 * Shows short or long toasts from any thread, using the application context in AppContextHolder.
 * Calls made on the main thread show the toast at once, and calls from other threads hand it to
 * ThreadUtils.runOnUIThread.
 */
package com.prilaren.instories.util;

import android.os.Looper;
import android.widget.Toast;

import com.prilaren.utils.AppContextHolder;

public class ToastUtils {

    public static void showToast(String info) {
        // Looper.myLooper() is null on threads without a looper, and those threads take the
        // posting path.
        if(Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(AppContextHolder.context, info, Toast.LENGTH_SHORT).show();
        }else{
            ThreadUtils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AppContextHolder.context, info, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void showLongToast(String info) {
        // Uses the same main-thread test as showToast, with LENGTH_LONG.
        if(Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(AppContextHolder.context, info, Toast.LENGTH_LONG).show();
        }else{
            ThreadUtils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AppContextHolder.context, info, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    public static void show(String info) {
        showToast(info);
    }
}
