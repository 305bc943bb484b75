package app.util;

import android.content.Context;

import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.utils.AppContextHolder;

/**
 * Density helpers of {@link DisplayUtils} under the name some callers import. Its screen height
 * is the plain display-metrics height, which DisplayUtils falls back on when it has no window
 * manager.
 */
public class DensityUtil extends DisplayUtils {

    public static int getScreenHeight(Context context) {
        Context c = context != null ? context : AppContextHolder.context;
        return c.getResources().getDisplayMetrics().heightPixels;
    }
}
