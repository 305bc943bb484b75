/*
 * Holds a category name and the animation IDs listed under it.
 */
package com.garviria.animatedstory.animation.entity;

import java.util.List;

public class AnimationCategory {
    public List<String> animationIdArray;//该类型下所有动画ID
    public String categoryName;//类型名称
}
