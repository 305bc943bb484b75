/*
 * Holds a single static method that does nothing.
 */
package com.prilaren.instories.export;

public class PlaceholderHelper {

    public static void noop() {
    }
}
