/*
 * Reads and writes a private SharedPreferences file named new_arrival. It holds an app-open
 * counter and one boolean flag per name, set once that item has been shown. Writes use apply, so
 * they return before reaching disk.
 */
package app.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.prilaren.utils.AppContextHolder;

public class NewArrivalPrefs {
    private SharedPreferences prefs;

    private static NewArrivalPrefs instance;

    /**
     * Created on first call. AppContextHolder.context must already be set.
     */
    public static NewArrivalPrefs getInstance() {
        if(instance == null) {
            synchronized (NewArrivalPrefs.class) {
                if (instance == null) {
                    instance = new NewArrivalPrefs();
                }
            }
        }
        return instance;
    }

    private NewArrivalPrefs() {
        prefs = AppContextHolder.context.getSharedPreferences("new_arrival", Context.MODE_PRIVATE);
    }

    public int getAppOpenCount() {
        return prefs.getInt("app_open_count", 0);
    }

    public boolean isShown(String name) {
        // Names never marked read as false.
        return prefs.getBoolean(name, false);
    }

    public void markShown(String name) {
        prefs.edit().putBoolean(name, true).apply();
    }

    /**
     * Stores the given value as is, so the caller does the counting.
     */
    public void setAppOpenCount(int count) {
        prefs.edit().putInt("app_open_count", count).apply();
    }
}
