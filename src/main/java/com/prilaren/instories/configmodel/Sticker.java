/*
 * Sticker entry from JSON: thumbnail and originalImg map to thumb and stickerImage, and radio
 * keeps 1.0 when the key is absent.
 */
package com.prilaren.instories.configmodel;

import com.alibaba.fastjson.annotation.JSONField;

public class Sticker {

    @JSONField(name = "thumbnail")
    public String thumb;
    @JSONField(name = "originalImg")
    public String stickerImage;
    @JSONField(name = "noColor")
    public boolean noColor;

    @JSONField(name = "radio")
    public float radio = 1.0f;

}
