package com.garviria.animatedstory.bean;

/**
 * When a shader texture shows, in seconds.
 */
public class TextureTime {
    public float start;
    public float end;
}
