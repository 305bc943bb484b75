/*
 * Binds the JSON key style to styleName and the key groups to a list of integer ids.
 */
package com.prilaren.instories.configmodel;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class TemplateStyle {

    @JSONField(name = "style")
    public String styleName;

    @JSONField(name = "groups")
    public List<Integer> groupIds;

}
