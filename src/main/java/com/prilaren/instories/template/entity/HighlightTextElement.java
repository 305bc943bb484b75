/*
 * Text element of a highlight template, with content, font, spacing, color and styling fields read
 * by fastjson. palceHolder is filled from the JSON key text, and textAlignment defaults to center
 * when its key is absent.
 */
package com.prilaren.instories.template.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class HighlightTextElement  extends HighlightBaseElement {

    @JSONField(name = "text")
    public String palceHolder;
    @JSONField(name = "hasHint")
    public boolean hasHint;
    @JSONField(name = "textAlignment")
    public String textAlignment = "center";
    @JSONField(name = "fontName")
    public String fontName;
    @JSONField(name = "wordSpacing")
    public float wordSpacing;
    @JSONField(name = "lineSpacing")
    public int lineSpacing;
    @JSONField(name = "textColor")
    public String textColor;
    @JSONField(name = "fontBack")
    public String fontBack;
    @JSONField(name = "fontFx")
    public String fontFx;
    @JSONField(name = "fontSize")
    public int fontSize;
    @JSONField(name = "textId")
    public String textId;
    @JSONField(name = "textClass")
    public String textClass;

    /**
     * Unlike the fields above, it has no JSONField annotation; it starts false.
     */
    public boolean isNewAdd;

    public HighlightTextElement() {
    }
}
