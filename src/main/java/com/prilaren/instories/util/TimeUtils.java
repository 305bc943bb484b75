package com.prilaren.instories.util;

public class TimeUtils {
    private static long lastTime;

    /**
     * Spins until the clock differs from the last returned value. Calls in quick succession
     * therefore never return the same millisecond.
     */
    public static long nextUniqueTime() {
        // busy-wait until the clock moves past the last returned time
        while (lastTime == System.currentTimeMillis()) {

        }
        lastTime = System.currentTimeMillis();
        return lastTime;
    }
}
