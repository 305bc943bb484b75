package com.prilaren.instories.mediaselector.tools;

import java.util.Locale;

/**
 * Durations of media items as the grid shows them.
 */
public class TimeFormatUtils {

    /**
     * Milliseconds as "m:ss", or "h:mm:ss" from one hour on; e.g. 65000 gives "1:05".
     */
    public static String formatDuration(long durationMs) {
        long totalSeconds = Math.max(0, durationMs) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
