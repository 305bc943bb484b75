/*
 * Tags an attachment as sticker, sound or logo; the sound and sticker constructors set their own
 * kind.
 */
package com.garviria.animatedstory.attachment.entity;

public enum AttachmentType {
    /**
     * 贴纸
     */
    ATTACHMENT_STICKER,
    /**
     * 音效
     */
    ATTACHMENT_SOUND,
    /**
     * logo相关
     */
    ATTACHMENT_LOGO;

}
