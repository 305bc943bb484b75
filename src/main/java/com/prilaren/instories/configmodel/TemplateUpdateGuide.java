/*
 * Carries one entry of the templates list in UpdateGuide: three strings and three int codes, each
 * bound through fastjson to a JSON key of the same name.
 */
package com.prilaren.instories.configmodel;

import com.alibaba.fastjson.annotation.JSONField;

public class TemplateUpdateGuide {
    @JSONField(name = "name")
    public String name;
    @JSONField(name = "content")
    public String content;
    @JSONField(name = "notiType")
    public int notiType;
    @JSONField(name = "notiId")
    public int notiId;
    @JSONField(name = "type")
    public int type;
    @JSONField(name = "title")
    public String title;
}
