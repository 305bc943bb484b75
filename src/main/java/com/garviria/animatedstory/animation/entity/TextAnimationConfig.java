/*
 * Plain configuration for one text animation: its ID, timing, animated properties, background
 * parameters, text, font and color, with copy() for duplicating it.
 */
package com.garviria.animatedstory.animation.entity;

import java.util.List;

public class TextAnimationConfig {
    public static final int NO_BG = 0;
    public static final int PARAMDIC_BG = 1;
    public static final int TEXT_DRAW_BG = 2;

    public String animationId;
    public float minDuration;//最小显示时间
    public List<AnimationProperty> animationGroup;
    public AutoTime autoTime;
    public ParamDic paramDic;
    public String showText;
    public String fontName;
    public String textColor;//字体颜色
    public float showTime = 4.0f;//动画执行的时间
    public String animationClass;//自定义动画类名
    public int bgType;
    public boolean isVip = false;

    /**
     * Shallow copy. animationGroup, autoTime and paramDic are shared with the original, so
     * changing their contents through the copy changes the original too; primitive fields are
     * independent.
     */
    public TextAnimationConfig copy() {
        final TextAnimationConfig config = new TextAnimationConfig();
        config.animationId = animationId;
        config.minDuration = minDuration;
        config.animationGroup = animationGroup;
        config.autoTime = autoTime;
        config.paramDic = paramDic;
        config.showText = showText;
        config.fontName = fontName;
        config.textColor = textColor;
        config.showTime = showTime;
        config.animationClass = animationClass;
        config.bgType = bgType;
        config.isVip = isVip;
        return config;
    }
}
