/*
 * One constraint value: a percentage plus a constant, both 0 when their keys are missing.
 */
package com.prilaren.instories.template.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class ConstraintsUnit {

    @JSONField(name = "percentage")
    public float percentage;
    @JSONField(name = "constant")
    public int constant;

    public ConstraintsUnit() {
    }
}
