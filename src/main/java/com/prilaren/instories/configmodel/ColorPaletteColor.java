/*
 * One palette entry from JSON: a numeric colorId and its list of color strings under colorArray.
 */
package com.prilaren.instories.configmodel;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class ColorPaletteColor {
    //色组id
    @JSONField(name = "colorId")
    public long colorId;

    @JSONField(name = "colorArray")
    public List<String> colorArray;
}
