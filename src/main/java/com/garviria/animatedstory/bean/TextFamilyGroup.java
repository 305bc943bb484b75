/*
 * A named group of font families, mapped by fastjson from the name and textFamilies keys.
 */
package com.garviria.animatedstory.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class TextFamilyGroup {

    @JSONField(name = "name")
    public String name;

    @JSONField(name = "textFamilies")
    public List<TextFamily> textFamilies;

}
