/*
 * Places a template element either with edge, size and center units or with absolute x, y, w and h
 * plus rotation, all filled by fastjson from the keys shown. copy returns a new object with the
 * same values, but the ConstraintsUnit references are shared, so changing a unit through the copy
 * changes the original.
 */
package com.prilaren.instories.template.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class Constraints {

    @JSONField(name = "left")
    public ConstraintsUnit left;
    @JSONField(name = "right")
    public ConstraintsUnit right;
    @JSONField(name = "top")
    public ConstraintsUnit top;
    @JSONField(name = "bottom")
    public ConstraintsUnit bottom;
    @JSONField(name = "height")
    public ConstraintsUnit height;
    @JSONField(name = "width")
    public ConstraintsUnit width;
    @JSONField(name = "centerX")
    public ConstraintsUnit centerX;
    @JSONField(name = "centerY")
    public ConstraintsUnit centerY;
    /**
     * -100000 stays when the JSON omits the key, so callers can tell a missing value from 0.
     */
    @JSONField(name = "x")
    public int x = -100000;
    @JSONField(name = "y")
    public int y = -100000;
    @JSONField(name = "w")
    public int w = -100000;
    @JSONField(name = "h")
    public int h = -100000;

    @JSONField(name = "rotation")
    public float rotation;
    /**
     * Read from the JSON key angle, separate from rotation.
     */
    @JSONField(name = "angle")
    public float iosAngle;

    public Constraints() {
    }

    public Constraints copy(){
        Constraints constraints = new Constraints();
        constraints.left = left;
        constraints.right = right;
        constraints.top = top;
        constraints.bottom = bottom;
        constraints.height = height;
        constraints.width = width;
        constraints.centerX = centerX;
        constraints.centerY = centerY;
        constraints.x = x;
        constraints.y = y;
        constraints.w = w;
        constraints.h = h;
        constraints.rotation = rotation;
        constraints.iosAngle = iosAngle;

        return constraints;
    }
}
