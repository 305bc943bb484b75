/*
 * Holds the fields shared by template elements, parsed from JSON by fastjson: a type string, a
 * numeric id, layout constraints and a hierarchy priority.
 */
package com.prilaren.instories.template.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class BaseElement {

    @JSONField(name = "type")
    public String type;
    @JSONField(name = "id")
    public int elementId;
    @JSONField(name = "constraints")
    public Constraints constraints;
    /**
     * 层级优先级
     */
    @JSONField(name = "hierarchyPriority")
    public int hierarchyPriority;

    public BaseElement() {
    }
}
