/*
 * Holds a highlight text element's text and styling. copy duplicates it, giving the duplicate its
 * own constraints object from constraints.copy() and sharing the String fields.
 */
package com.prilaren.instories.template.entity;

public class NewHighlightTextElement extends BaseElement {

    public String text;

    public float fontSize;

    public String fontName;

    public float wordSpacing;

    public int lineSpacing;

    public String textAlignment = "center";

    public int textColor = 0xff000000;

    /**
     * textType holds one of these two constants and starts as TEXT_COLOR.
     */
    public static final int TEXT_COLOR = 0;
    public static final int TEXT_MATERAIL = 1;
    public int textType = TEXT_COLOR;

    public String fontFx;

    public boolean hasHint = true;

    public float roration = 0;

    public String materialGroup;
    public String fontBack;

    /**
     * constraints must be non-null, because copy calls constraints.copy() on it. The fields
     * declared in this class are primitives or Strings and are assigned directly.
     */
    public NewHighlightTextElement copy() {
        NewHighlightTextElement textElement = new NewHighlightTextElement();
        textElement.elementId = elementId;
        textElement.type = type;
        textElement.hierarchyPriority = hierarchyPriority;
        textElement.constraints = constraints.copy();
        textElement.text = text;
        textElement.fontSize = fontSize;
        textElement.fontName = fontName;
        textElement.wordSpacing = wordSpacing;
        textElement.lineSpacing = lineSpacing;
        textElement.textAlignment = textAlignment;
        textElement.textColor = textColor;
        textElement.textType = textType;
        textElement.fontFx = fontFx;
        textElement.hasHint = hasHint;
        textElement.roration = roration;
        textElement.materialGroup = materialGroup;
        textElement.fontBack = fontBack;
        return textElement;
    }
}
