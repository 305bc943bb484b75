package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.provider.Settings;
import android.view.View;

import com.prilaren.utils.AppContextHolder;

/**
 * Activity-wide helpers: full-screen (immersive) mode and the device code shown for support.
 */
public class AppUtils {

    /** Hides the status and navigation bars; they come back for a while on a swipe. */
    public static void hideSystemUi(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** Puts the activity back into full screen before an editor opens over it. */
    public static void prepare(Activity activity) {
        hideSystemUi(activity);
    }

    /** A resumed activity gets the bars hidden again, as the system shows them on resume. */
    public static void onActivityResumed(Activity activity) {
        hideSystemUi(activity);
    }

    /** This device's Android id, which support asks users for. */
    @SuppressLint("HardwareIds")
    public static String getDeviceCode() {
        String id = Settings.Secure.getString(AppContextHolder.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
