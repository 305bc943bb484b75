/*
 * JSON record for a named group, with an update time and two counts, saved and featured; each
 * defaults to zero or null.
 */
package com.prilaren.instories.template.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class FeaturedModel {

    @JSONField(name = "groupName")
    public String groupName;
    @JSONField(name = "updateTime")
    public long updateTime;
    @JSONField(name = "savedCount")
    public int savedCount;
    @JSONField(name = "featuredCount")
    public int featuredCount;

    public FeaturedModel() {
    }
}
