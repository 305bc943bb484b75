/*
 * Plain data for a text background: image, color, corner radius, nine-patch values, constraints,
 * rotation and border width.
 */
package com.garviria.animatedstory.animation.entity;

public class ParamDic {
    public String type;
    public String imageName;
    public String imageColor;
    public ConstraintsUnit cornerRadius;
    public float[] ninePatch;
    public BgConstraints bgConstraints;
    public float rotation;
    public float borderWidth;
}
