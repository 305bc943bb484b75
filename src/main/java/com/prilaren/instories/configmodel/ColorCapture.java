/*
 * Holds a named list of color strings with the path and pixel size of an image. type holds
 * PRESET_TYPE or CUSTOM_TYPE, and JSONField ordinals fix the order of the numbered fields.
 */
package com.prilaren.instories.configmodel;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class ColorCapture {
    public static final int PRESET_TYPE = 1;
    public static final int CUSTOM_TYPE = 2;

    /**
     * id carries no JSONField ordinal, unlike the fields numbered 1 to 6 that follow.
     */
    public long id; //id
    @JSONField(ordinal = 1)
    public String name; //名
    @JSONField(ordinal = 2)
    public int type; //预置的还是自定义
    @JSONField(ordinal = 3)
    public String imagePath; //路径
    @JSONField(ordinal = 4)
    public int bitmapWidth; //宽
    @JSONField(ordinal = 5)
    public int bitmapHeight; //高

    @JSONField(ordinal = 6)
    public List<String> colors;
}
