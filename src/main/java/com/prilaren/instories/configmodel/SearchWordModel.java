/*
 * A search word as text, paired with a color string.
 */
package com.prilaren.instories.configmodel;

import com.alibaba.fastjson.annotation.JSONField;

public class SearchWordModel {
    @JSONField(name = "color")
    public String color;
    @JSONField(name = "text")
    public String text;
}
