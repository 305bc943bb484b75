package com.garviria.animatedstory.bean;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 列表模版组
 */
public class TemplateGroup {
    @Expose
    public String group;
    @Expose
    public List<String> templateIds;
}
