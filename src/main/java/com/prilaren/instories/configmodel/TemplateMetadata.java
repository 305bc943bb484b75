/*
 * Holds a template's mirror list as TemplateMirror entries and its mediaNum count, both read from
 * JSON.
 */
package com.prilaren.instories.configmodel;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class TemplateMetadata {

    @JSONField(name = "templateMirrors")
    public List<TemplateMirror> templateMirrors;
    @JSONField(name = "mediaNum")
    public int mediaNum;

}
