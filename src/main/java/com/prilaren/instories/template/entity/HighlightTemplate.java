/*
 * Highlight template holding its elements. templateType defaults to 200, and bgColor (key
 * bgColorInt) and hue keep Integer.MIN_VALUE when the JSON omits them.
 */
package com.prilaren.instories.template.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class HighlightTemplate {

    public int templateId;
    @JSONField(name = "templateType")
    public int templateType = 200;

    @JSONField(name = "bgColorInt")
    public int bgColor = Integer.MIN_VALUE;
    public List<HighlightBaseElement> elements;
    @JSONField(name = "hue")
    public int hue = Integer.MIN_VALUE;

    public HighlightTemplate() {
    }
}
