/*
 * Extends HighlightBaseElement with an image name and a nested StickerModel, read from the JSON
 * keys imageName and stickerModel.
 */
package com.prilaren.instories.template.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class StickerElement extends HighlightBaseElement {

    @JSONField(name = "imageName")
    public String imageName;

    @JSONField(name = "stickerModel")
    public StickerModel stickerModel;

}
