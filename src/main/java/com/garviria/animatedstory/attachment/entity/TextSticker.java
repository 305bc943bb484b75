/*
 * A text sticker holding the words, font, colours, spacing, alignment and animation of one text
 * element, plus the box of its parent view. There are two duplication paths. clone copies the base
 * identity, timing and layout and every field of its own, giving the boxes and the animation their
 * own copies. copy and copyValue carry the sticker type, text, styling and timing mode on top of
 * what the base copyValue moves. saveText records the current on-screen geometry from a live view.
 */
package com.garviria.animatedstory.attachment.entity;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.garviria.animatedstory.animation.entity.TextAnimationConfig;
import com.garviria.animatedstory.bean.element.Constraints;
import com.garviria.animatedstory.view.OKStickerView;
import com.google.gson.annotations.SerializedName;

public class TextSticker extends StickerAttachment {

    /**
     * These are the values for timeMode; a new sticker starts in AUTO_TIME.
     */
    public static final int AUTO_TIME = 1;
    public static final int MANUAL_TIME = 2;

    public int bgType;
    public String keyPath;
    public String text;
    /**
     * Gson reads this value from either textBgColor or bgColor and writes it as textBgColor.
     */
    @SerializedName(alternate = {"bgColor"}, value = "textBgColor")
    public String textBgColor;
    public float wordSpacing;
    public float lineSpacing;
    //这里应该是个枚举
    public String textAlignmentStr = "center";
    public int timeMode = AUTO_TIME;
    public boolean comesWithTemplate = true;

    public TextAnimationConfig textAnimation;
    public int elementId;
    public String fontName;
    public float fontSize;
    public String textColor;


    public Constraints parentConstraints;

    public String initialText;

    /**
     * True only when both strings are non-empty and equal, e.g. text "Title" with initialText
     * "Title". A null or empty value on either side gives false.
     */
    public boolean isInitialText() {
        return !TextUtils.isEmpty(initialText) && !TextUtils.isEmpty(text)
                && initialText.equals(text);
    }

    public TextSticker() {
        super();
        this.stickerType = StickerType.STICKER_TEXT;
        this.fontName = "arial.ttf";
        this.fontSize = 20;
        this.textColor = "#000000";
        this.textAlignmentStr = "center";
        this.textAnimation = new TextAnimationConfig();
    }

    /**
     * Builds a new sticker field by field. The boxes and the animation go through their own clone
     * or copy methods. When the source's box is null the clone's box stays null. When the source's
     * textAnimation is null the clone keeps the fresh config its constructor made.
     */
    @Override
    public TextSticker clone() {
        TextSticker textSticker = new TextSticker();
        textSticker.attachmentType = attachmentType;
        textSticker.id = id;
        textSticker.beginTime = beginTime;
        textSticker.duration = duration;
        textSticker.endTime = endTime;
        textSticker.stickerType = stickerType;

        if (this.constraints != null) {
            textSticker.constraints = this.constraints.clone();
        }
        textSticker.belongPager = belongPager;

        textSticker.elementId = elementId;
        textSticker.initialText = initialText;
        textSticker.text = text;
        textSticker.fontName = fontName;
        textSticker.textColor = textColor;
        textSticker.textBgColor = textBgColor;
        textSticker.fontSize = fontSize;
        textSticker.wordSpacing = wordSpacing;
        textSticker.lineSpacing = lineSpacing;
        textSticker.textAlignmentStr = textAlignmentStr;
        textSticker.comesWithTemplate = comesWithTemplate;
        textSticker.timeMode = timeMode;
        textSticker.bgType = bgType;
        textSticker.keyPath = keyPath;
        if (this.textAnimation != null) {
            textSticker.textAnimation = this.textAnimation.copy();
        }
        if (this.parentConstraints != null) {
            textSticker.parentConstraints = this.parentConstraints.clone();
        }
        return textSticker;
    }

    @Override
    public StickerAttachment copy() {
        TextSticker clone = new TextSticker();
        clone.copyValue(this);
        return clone;
    }

    /**
     * Casts the argument, so it must be a TextSticker. It also calls copy on the source's
     * textAnimation, which therefore must not be null.
     */
    @Override
    public void copyValue(StickerAttachment attachment) {
        super.copyValue(attachment);
        TextSticker textSticker = (TextSticker) attachment;
        this.text = textSticker.text;
        this.fontName = textSticker.fontName;
        this.textColor = textSticker.textColor;
        this.textBgColor = textSticker.textBgColor;
        this.fontSize = textSticker.fontSize;
        this.wordSpacing = textSticker.wordSpacing;
        this.lineSpacing = textSticker.lineSpacing;
        this.textAlignmentStr = textSticker.textAlignmentStr;
        this.comesWithTemplate = textSticker.comesWithTemplate;
        this.timeMode = textSticker.timeMode;
        this.textAnimation = textSticker.textAnimation.copy();
    }

    /**
     * Uses the same lazy creation as getConstraints, but for the parent's box.
     */
    public Constraints getParentConstraints() {
        if (this.parentConstraints == null) {
            this.parentConstraints = new Constraints();
        }
        return this.parentConstraints;
    }

    /**
     * A null view does nothing. Otherwise the view's parent must be a ViewGroup. Its x, y, width
     * and height go into a brand-new parentConstraints that replaces the old object. The sticker's
     * own box is updated in place with the view's position, size and rotation.
     */
    public void saveText(OKStickerView stickerView) {
        if (stickerView == null) {
            return;
        }
        parentConstraints = new Constraints();
        parentConstraints.x = ((ViewGroup) stickerView.getParent()).getX();
        parentConstraints.y = ((ViewGroup) stickerView.getParent()).getY();
        parentConstraints.width = ((ViewGroup) stickerView.getParent()).getWidth();
        parentConstraints.height = ((ViewGroup) stickerView.getParent()).getHeight();

        Constraints constraints = getConstraints();
        constraints.x = stickerView.getX();
        constraints.y = stickerView.getY();
        constraints.width = stickerView.getWidth();
        constraints.height = stickerView.getHeight();
        constraints.rotation = stickerView.getRotation();

    }
}
