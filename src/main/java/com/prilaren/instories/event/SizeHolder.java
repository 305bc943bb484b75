/*
 * Holds a public int width and height, both set together at construction.
 */
package com.prilaren.instories.event;

public class SizeHolder {

    public int width;

    public int height;

    public SizeHolder(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
