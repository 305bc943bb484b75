/*
 * Logging hook whose log method discards every message.
 */
package com.garviria.animatedstory.common;

public class DebugLog {
    public static void log(String log) {

    }
}
