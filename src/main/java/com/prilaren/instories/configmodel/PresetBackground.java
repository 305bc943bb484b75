/*
 * An id and a title with their PresetBackgroundItem entries, read from JSON under id, title and
 * items.
 */
package com.prilaren.instories.configmodel;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class PresetBackground {
    @JSONField(name = "id")
    public String id;
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "items")
    public List<PresetBackgroundItem> items;
}
