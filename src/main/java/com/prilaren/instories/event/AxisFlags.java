/*
 * Holds a horizontal and a vertical boolean, both public, set together at construction.
 */
package com.prilaren.instories.event;

public class AxisFlags {

    public boolean horizontal;

    public boolean vertical;

    public AxisFlags(boolean horizontal, boolean vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }
}
