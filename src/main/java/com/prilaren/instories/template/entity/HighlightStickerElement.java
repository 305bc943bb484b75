/*
 * Sticker element that adds color, names, groups, a type and a rotation value to BaseElement.
 */
package com.prilaren.instories.template.entity;

public class HighlightStickerElement extends BaseElement {

    public int stickerColor;
    public String stickerName;
    public String materialName;
    public int type;
    public float roration;

    public String stickerGroup;
    public String materialGroup;

    /**
     * Scalar fields are copied, and Constraints is duplicated through constraints.copy(), so
     * constraints must not be null here; the units inside stay shared. Here type refers to this
     * class's int field, which hides the String type in BaseElement.
     */
    public HighlightStickerElement copy() {
        HighlightStickerElement newE = new HighlightStickerElement();
        newE.elementId = elementId;
        newE.type = type;
        newE.hierarchyPriority = hierarchyPriority;
        newE.constraints = constraints.copy();

        newE.stickerColor = stickerColor;
        newE.stickerName = stickerName;
        newE.materialName = materialName;
        newE.stickerGroup = stickerGroup;
        newE.materialGroup = materialGroup;
        newE.type = type;
        newE.roration = roration;

        return newE;
    }

    public HighlightStickerElement() {
    }
}
