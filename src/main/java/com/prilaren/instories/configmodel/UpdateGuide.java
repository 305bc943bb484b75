/*
 * Binds the key usersp to userSPKey and the key templates to a list of TemplateUpdateGuide
 * entries.
 */
package com.prilaren.instories.configmodel;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class UpdateGuide {
    @JSONField(name = "usersp")
    public String userSPKey;
    @JSONField(name = "templates")
    public List<TemplateUpdateGuide> templateUpdateGuides;
}
