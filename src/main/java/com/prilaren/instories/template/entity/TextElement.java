/*
 * Holds a text element's text, font and layout settings as read from JSON. convertToTextSticker
 * turns it into a TextSticker and normalises the two colour strings along the way. copy duplicates
 * the element with its own constraints object.
 */
package com.prilaren.instories.template.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.garviria.animatedstory.attachment.entity.TextSticker;

public class TextElement extends BaseElement {

    public TextSticker convertToTextSticker() {
        TextSticker textSticker = new TextSticker();
        textSticker.elementId = elementId;
        // The sticker's displayed text comes from the placeholder, and its initialText comes from
        // originText.
        textSticker.text = palceHolder;
        textSticker.fontName = fontName;
        textSticker.initialText = originText;
        // textColor must be non-null. A value without a leading '#' gets one added, so "FF0000"
        // becomes "#FF0000", while "#FF0000" passes through unchanged.
        textSticker.textColor = textColor.startsWith("#") ? textColor : ("#" + textColor);
        // Only the exact word "transparent" is replaced, by "#00000000". Any other fontBack, null
        // included, is passed through as is.
        textSticker.textBgColor = "transparent".equals(fontBack) ? "#00000000" : fontBack;
        textSticker.fontSize = fontSize;
        textSticker.textAlignmentStr = textAlignment;
        textSticker.wordSpacing = wordSpacing;
        textSticker.lineSpacing = lineSpacing;
        return textSticker;
    }

    /**
     * constraints must be non-null, because it is duplicated through constraints.copy(). linesNum
     * and isNewAdd are copied as well, even though they carry no JSONField annotation.
     */
    public TextElement copy() {
        TextElement textElement = new TextElement();
        textElement.elementId = elementId;
        textElement.type = type;
        textElement.hierarchyPriority = hierarchyPriority;
        textElement.constraints = constraints.copy();
        textElement.textId = textId;
        textElement.textClass = textClass;
        textElement.fontSize = fontSize;
        textElement.fontName = fontName;
        textElement.fontFx = fontFx;
        textElement.fontBack = fontBack;
        textElement.wordSpacing = wordSpacing;
        textElement.lineSpacing = lineSpacing;
        textElement.textAlignment = textAlignment;
        textElement.palceHolder = palceHolder;
        textElement.originText = originText;
        textElement.textColor = textColor;
        textElement.hasHint = hasHint;
        textElement.lineCount = lineCount;
        textElement.linesNum = linesNum;
        textElement.isNewAdd = isNewAdd;
        return textElement;
    }

    @JSONField(name = "textId")
    public String textId;

    @JSONField(name = "textClass")
    public String textClass;

    @JSONField(name = "fontSize")
    public float fontSize;

    @JSONField(name = "fontName")
    public String fontName;

    @JSONField(name = "fontFx")
    public String fontFx;

    @JSONField(name = "fontBack")
    public String fontBack;

    @JSONField(name = "wordSpacing")
    public float wordSpacing;

    @JSONField(name = "lineSpacing")
    public int lineSpacing;

    @JSONField(name = "textAlignment")
    public String textAlignment = "center";

    /**
     * The Java field palceHolder is bound to the JSON key "placeHolder", and convertToTextSticker
     * uses it as the sticker's text.
     */
    @JSONField(name = "placeHolder")
    public String palceHolder;

    @JSONField(name = "originText")
    public String originText;

    @JSONField(name = "textColor")
    public String textColor;

    @JSONField(name = "hasHint")
    public boolean hasHint;

    /**
     * Defaults to 1 when the JSON has no lineCount key.
     */
    @JSONField(name = "lineCount")
    public int lineCount = 1;

    public int linesNum;

    public boolean isNewAdd;
}
