/*
 * A sticker category from JSON with selected and default image strings, a name, its Sticker list
 * and a productIdentifier string.
 */
package com.prilaren.instories.configmodel;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class StickerGroup {

    @JSONField(name = "selectedImg")
    public String selectedImg;
    @JSONField(name = "defaultImg")
    public String defaultImg;
    @JSONField(name = "categoryName")
    public String categoryName;
    @JSONField(name = "stickers")
    public List<Sticker> stickers;

    @JSONField(name = "productIdentifier")
    public String productIdentifier;

}
