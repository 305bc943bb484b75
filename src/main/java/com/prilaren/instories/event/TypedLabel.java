/*
 * Pairs an int type with a label; value is not set by the constructor and stays null until a
 * caller assigns it, and the three KIND constants are plain ints 1 to 3.
 */
package com.prilaren.instories.event;

/**
 * Keyed label.
 */
public class TypedLabel {

    public static final int KIND_FIRST = 1;

    public static final int KIND_SECOND = 2;

    public static final int KIND_THIRD = 3;

    public int type;

    public String label;

    public String value;

    public TypedLabel(int type, String label) {
        this.type = type;
        this.label = label;
    }
}
