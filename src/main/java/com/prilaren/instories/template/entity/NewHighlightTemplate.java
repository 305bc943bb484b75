/*
 * Describes a highlight template: a background with group, lock, type and colour settings, lists
 * of sticker and text elements, a thumbnail and a free flag.
 */
package com.prilaren.instories.template.entity;

import java.util.List;

public class NewHighlightTemplate {

    public String background;
    public String backgroundGroup;
    public List<HighlightStickerElement> highlightStickerElements;
    public List<NewHighlightTextElement> highlightTextElements;
    public String thumbnail;
    public boolean backgroundLock = false;
    public int backgroundType;
    public int  backgroundColor;
    public boolean free;

}
