package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.prilaren.utils.AppContextHolder;

/**
 * Switches of the settings screen, kept in their own preferences file; an unset switch is off.
 */
public class SettingsUtil {

    private static final SettingsUtil INSTANCE = new SettingsUtil();

    public static SettingsUtil getInstance() {
        return INSTANCE;
    }

    private SharedPreferences preferences() {
        return AppContextHolder.context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key) {
        return preferences().getBoolean(key, false);
    }
}
