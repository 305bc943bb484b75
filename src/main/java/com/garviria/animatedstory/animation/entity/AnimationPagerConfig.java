package com.garviria.animatedstory.animation.entity;

import com.garviria.animatedstory.bean.element.BaseElement;

import java.util.List;

/**
 * One page of an animated template: its elements and when it starts, start seconds plus sDelay
 * times the stretchable part of the story's duration.
 */
public class AnimationPagerConfig {
    public List<BaseElement> elements;
    public float start;
    public float sDelay;
}
