package com.garviria.animatedstory.bean;

/**
 * One filter category: its name and the index of its first filter in the filter list.
 */
public class FilterGroup {
    public String group;
    public int firstPos;
}
