/*
 * JSON record of a saved template: its id, a long favoriteTime, its group name and its template
 * type.
 */
package com.prilaren.instories.template.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class FavoriteTemplate {

    @JSONField(name = "templateId")
    public int templateId;
    @JSONField(name = "favoriteTime")
    public long favoriteTime;
    @JSONField(name = "groupName")
    public String groupName;
    @JSONField(name = "templateType")
    public int templateType;

    public FavoriteTemplate() {
    }
}
