package com.garviria.animatedstory.animation.entity;

/**
 * A value given as a fixed part plus a part relative to a reference: value = constant (scaled by
 * the user) + percentage * reference.
 */
public class ConstraintsUnit {
    public float constant;
    public float percentage;
}
