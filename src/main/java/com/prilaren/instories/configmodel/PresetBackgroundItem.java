/*
 * One preset entry: a type string, expected to match one of the constants below, plus color, image
 * and thumb strings.
 */
package com.prilaren.instories.configmodel;

import com.alibaba.fastjson.annotation.JSONField;

public class PresetBackgroundItem {

    /**
     * Type values; the class itself never compares against them.
     */
    public static final String COLOR_TYPE = "color";
    public static final String CUSTOM_COLOR_TYPE = "custom_color";
    public static final String IMAGE_TYPE = "image";

    @JSONField(name = "type")
    public String type;
    @JSONField(name = "color")
    public String color;
    @JSONField(name = "image")
    public String image;
    @JSONField(name = "thumb")
    public String thumb;

}
