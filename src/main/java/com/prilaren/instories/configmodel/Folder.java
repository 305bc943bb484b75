package com.prilaren.instories.configmodel;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * A folder of the user's works: the main one, the highlight one or a custom one.
 */
public class Folder {
    @JSONField(name = "id")
    public long id;
    @JSONField(name = "name")
    public String name;
    @JSONField(name = "workUnits")
    public List<UserWorkUnit> workUnits;
}
