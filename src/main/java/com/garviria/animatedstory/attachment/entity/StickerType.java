package com.garviria.animatedstory.attachment.entity;

/**
 * Kind of sticker attachment.
 */
public enum StickerType {
    STICKER_TEXT
}
