package app.util;

/**
 * Converts between time on the video timeline and width on screen, for the attachment bars of
 * the timeline screen.
 */
public interface TimelineListener {

    long getCurrentTime();

    int maxWidth();

    long timeForWidth(int width);

    int widthForTime(long timeUs);
}
