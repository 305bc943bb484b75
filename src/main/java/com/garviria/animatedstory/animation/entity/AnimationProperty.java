/*
 * Plain data for one animated property: its type, start and end values, a timing-function name,
 * and start and end times.
 */
package com.garviria.animatedstory.animation.entity;

public class AnimationProperty {
    public String animationType;//动画类型
    public Object fromValue;//动画初始状态属性值
    public Object toValue;//动画终点状态属性值
    public String timingFunction;//控制动画速率
    public ConstraintsUnit startTime;//设置动画开始时间
    public ConstraintsUnit endTime;//设置动画结束时间
}
