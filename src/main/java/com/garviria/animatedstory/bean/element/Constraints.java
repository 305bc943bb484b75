/*
 * Holds an element's position, size and rotation as five floats; Gson maps width and height to the
 * JSON keys w and h, and clone returns an independent copy.
 */
package com.garviria.animatedstory.bean.element;

import com.google.gson.annotations.SerializedName;

public class Constraints {
    public float x;
    public float y;
    @SerializedName("w")
    public float width;
    @SerializedName("h")
    public float height;
    public float rotation;
    @Override
    public Constraints clone() {
        Constraints clone = new Constraints();
        clone.x = x;
        clone.y = y;
        clone.width = width;
        clone.height = height;
        clone.rotation = rotation;
        return clone;
    }
}
