/*
 * Common JSON fields for highlight elements: a type string, an id read from the key id, and
 * HighlightConstraints for placement.
 */
package com.prilaren.instories.template.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class HighlightBaseElement {

    @JSONField(name = "type")
    public String type;
    @JSONField(name = "id")
    public int elementId;
    @JSONField(name = "constraints")
    public HighlightConstraints constraints;

    public HighlightBaseElement() {
    }
}
