/*
 * Holds the editable attributes of one text item, with JSON names for fastjson. It also maps
 * between the chosen font file name and a FontStyle, using the variants of the attached
 * TextFamily. Every style check and change treats a null fontFamily as plain regular text.
 */
package com.garviria.animatedstory.textedit;

import com.alibaba.fastjson.annotation.JSONField;
import com.garviria.animatedstory.bean.TextFamily;

public class TextInfo {
    public static String DEFAULT_ANIMATION_ID = "custom_text_animation_0";
    @JSONField(name = "text")
    public String text;
    @JSONField(name = "textColor")
    public String textColor;
    @JSONField(name = "background")
    public String background;
    @JSONField(name = "textAlignment")
    public TextAlignment alignment;
    @JSONField(name = "textSize")
    public float textSize;
    @JSONField(name = "wordSpacing")
    public float wordSpacing;
    @JSONField(name = "lineSpacing")
    public float lineSpacing;
    @JSONField(name = "animationId")
    public String animationId;
    @JSONField(name = "fontName")
    public String fontName;
    public TextFamily fontFamily;

    /**
     * True when the family names a non-empty bold variant. hasItalic and hasRegular below follow
     * the same pattern.
     */
    public boolean hasBold() {
        if (fontFamily == null) {
            return false;
        }
        return fontFamily.getBold().length() > 0;
    }

    public boolean hasItalic() {
        if (fontFamily == null) {
            return false;
        }
        return fontFamily.getItalic().length() > 0;
    }

    public boolean hasRegular() {
        if (fontFamily == null) {
            return false;
        }
        return fontFamily.getRegular().length() > 0;
    }

    /**
     * Compares fontName with the variants in the order regular, bold, italic, so if two variants
     * share a name the earlier one wins. When nothing matches, the result falls back to REGULAR.
     */
    public FontStyle getFontStyle() {
        if (fontFamily == null)
            return FontStyle.REGULAR;
        if (fontFamily.getRegular().equals(fontName))
            return FontStyle.REGULAR;
        if (fontFamily.getBold().equals(fontName))
            return FontStyle.BOLD;
        if (fontFamily.getItalic().equals(fontName))
            return FontStyle.ITALIC;
        return FontStyle.REGULAR;
    }

    public void applyFontStyle(FontStyle fontStyle) {
        if (fontFamily == null)
            return;
        String replace = "";
        switch (fontStyle) {
            case REGULAR:
                replace = fontFamily.getRegular();
                break;
            case BOLD:
                replace = fontFamily.getBold();
                break;
            case ITALIC:
                replace = fontFamily.getItalic();
                break;
        }
        // An empty variant name leaves fontName unchanged. For example, BOLD on a family without a
        // bold file keeps the current font.
        if (replace.length() > 0) {
            fontName = replace;
        }
    }

    public enum TextAlignment {
        LEFT,
        RIGHT,
        CENTER
    }

    public enum FontStyle {
        REGULAR,
        BOLD,
        ITALIC,
    }
}
