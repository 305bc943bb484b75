/*
 * Logo element that adds an image path to BaseElement. copy builds a new Constraints field by
 * field instead of calling Constraints.copy, with the same result: all 14 values are copied and
 * ConstraintsUnit references are shared. It reads constraints without a null check, so the source
 * element must have constraints set.
 */
package com.prilaren.instories.template.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class LogoElement extends BaseElement {
    @JSONField(name = "logoImagePath")
    public String logoImagePath;

    public LogoElement() {
    }

    public LogoElement copy() {
        LogoElement newE = new LogoElement();
        Constraints newCons = new Constraints();
        newCons.x = constraints.x;
        newCons.y = constraints.y;
        newCons.w = constraints.w;
        newCons.h = constraints.h;
        newCons.rotation = constraints.rotation;
        newCons.width = constraints.width;
        newCons.height = constraints.height;

        newCons.top = constraints.top;
        newCons.bottom = constraints.bottom;
        newCons.left = constraints.left;
        newCons.right = constraints.right;
        newCons.centerX = constraints.centerX;
        newCons.centerY = constraints.centerY;
        newCons.iosAngle = constraints.iosAngle;

        newE.constraints = newCons;
        newE.logoImagePath = logoImagePath;
        newE.elementId = elementId;
        newE.type = type;
        newE.hierarchyPriority = hierarchyPriority;

        return newE;
    }
}
