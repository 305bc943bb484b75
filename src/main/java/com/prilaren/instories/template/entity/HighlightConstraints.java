/*
 * Placement of a highlight element parsed by fastjson. x, y, w and h are ints that keep -100000
 * when their key is absent, while the center, rotation, width and height values are floats that
 * default to 0.
 */
package com.prilaren.instories.template.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class HighlightConstraints {

    @JSONField(name = "x")
    public int x = -100000;
    @JSONField(name = "y")
    public int y = -100000;
    @JSONField(name = "w")
    public int w = -100000;
    @JSONField(name = "h")
    public int h = -100000;
    @JSONField(name = "centerX")
    public float centerX;
    @JSONField(name = "centerY")
    public float centerY;
    @JSONField(name = "rotation")
    public float rotation;
    @JSONField(name = "width")
    public float width;
    @JSONField(name = "height")
    public float height;

    public HighlightConstraints() {
    }
}
