/*
 * A category id and name with the list of template ids it contains, read from JSON.
 */
package com.prilaren.instories.configmodel;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class StoryCategory {
    @JSONField(name = "categoryId")
    public int categoryId;

    @JSONField(name = "categoryName")
    public String categoryName;

    @JSONField(name = "templateIds")
    public List<Integer> templateIds;
}
