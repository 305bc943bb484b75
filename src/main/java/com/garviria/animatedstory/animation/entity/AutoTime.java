package com.garviria.animatedstory.animation.entity;

/**
 * Automatic timing of a template text: begin = sDelay * (video duration - min duration) + start
 * seconds, end = eDelay * (video duration - min duration) + end seconds.
 */
public class AutoTime {
    public float start;
    public float end;
    public float sDelay;
    public float eDelay;
}
