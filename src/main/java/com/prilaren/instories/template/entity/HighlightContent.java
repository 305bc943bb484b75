/*
 * Holds a highlight cover's text, color, sticker, background and material settings. It has no
 * JSONField annotations. circleStickerGroup starts as Circle, and every other field starts as null
 * or zero.
 */
package com.prilaren.instories.template.entity;

public class HighlightContent {

    public String circleColor;
    public float circlePercentage;
    public String fontName;
    public String textColor;
    public String stickerColor;
    public String text;
    public int textSize;
    public String sticker;
    public String bg;
    public String bgColor;
    public String bgGroup;
    public String stickerGroup;
    public String materailGroup;
    public String circleSticker;

    public float stickerPercentage;
    public String circleStickerGroup = "Circle";

    public String stickerMaterail;
    public String textMaterail;
    public String circleMaterail;
    public String circleMaterailGroup;

    public HighlightContent() {
    }
}
