/*
 * Describes a whole template: its id and type, the list of elements, a background element, flags
 * for hierarchy, new-template, edited and re-config states, an optional mirror setting and a hue.
 */
package com.prilaren.instories.template.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.prilaren.instories.configmodel.TemplateMirror;

import java.util.List;

public class Template  {

    public int templateId;

    @JSONField(name = "elements")
    public List<BaseElement> elements;

    @JSONField(name = "background")
    public BaseElement background;

    @JSONField(name = "hasHierarchy")
    public boolean hasHierarchy;

    @JSONField(name = "newTemplate")
    public boolean newTemplate;

    @JSONField(name = "isEdited")
    public boolean isEdited;

    public boolean isNewAdd;

    public int templateType;

    @JSONField(name = "templateMirror")
    public TemplateMirror templateMirror;

    /**
     * Starts at Integer.MIN_VALUE, and that value stays in place when the JSON has no hue key.
     */
    @JSONField(name = "hue")
    public int hue = Integer.MIN_VALUE;

    @JSONField(name = "reConfig")
    public boolean reConfig;
}
