/*
 * Plain data: four constraint units for a background's height, width and center.
 */
package com.garviria.animatedstory.animation.entity;

public class BgConstraints {
    public ConstraintsUnit height;
    public ConstraintsUnit width;
    public ConstraintsUnit centerX;
    public ConstraintsUnit centerY;
}
