package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.prilaren.utils.AppContextHolder;

/**
 * The app's own preferences file. getBoolean and getDefaultBoolean read a flag that is true until
 * it is first cleared (first launch, first tip); getBoolean2 reads a flag that is false until it
 * is first set.
 */
public class AppPrefs {

    private static final String NAME = "app_prefs";

    public static SharedPreferences preferences() {
        return AppContextHolder.context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        preferences().edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return preferences().getBoolean(key, true);
    }

    public static boolean getDefaultBoolean(String key) {
        return preferences().getBoolean(key, true);
    }

    public static Boolean getBoolean2(String key) {
        return preferences().getBoolean(key, false);
    }

    public static int getInt(String key) {
        return preferences().getInt(key, 0);
    }

    public static Integer getInt2(String key) {
        return preferences().getInt(key, 0);
    }
}
