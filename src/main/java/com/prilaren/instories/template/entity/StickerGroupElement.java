/*
 * Element that holds a list of StickerGroupItem entries.
 */
package com.prilaren.instories.template.entity;

import java.util.List;

public class StickerGroupElement extends BaseElement {
    public List<StickerGroupItem> stickerGroupItems;
}
