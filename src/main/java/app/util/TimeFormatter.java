package app.util;

import java.util.Locale;

/**
 * Time labels: seconds with one decimal for the timeline, mm:ss clocks for music.
 */
public class TimeFormatter {

    /** Microseconds as seconds with one decimal, e.g. 2,500,000 gives "2.5". */
    public static String format(long timeUs) {
        return String.format(Locale.US, "%.1f", timeUs / 1000000f);
    }

    /** Whole seconds as mm:ss, e.g. 75 gives "01:15". */
    public static String formatClock(long seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String formatMicrosAsClock(long timeUs) {
        return formatClock(timeUs / 1000000L);
    }
}
