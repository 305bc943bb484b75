/*
 * Base for stickers placed on a page, carrying a sticker type and a box for position, size and
 * rotation that is created on first access.
 */
package com.garviria.animatedstory.attachment.entity;

import com.garviria.animatedstory.bean.element.Constraints;

public class StickerAttachment extends Attachment {
    public Constraints constraints; //位置宽高信息

    public StickerType stickerType; //贴纸类型

    public int belongPager;

    public StickerAttachment() {
        super();
        this.attachmentType = AttachmentType.ATTACHMENT_STICKER;
    }

    /**
     * Creates the box lazily, so callers never get null and edits made through the returned object
     * stay on this sticker.
     */
    public Constraints getConstraints() {
        if (this.constraints == null) {
            constraints = new Constraints();
        }
        return constraints;
    }

    public StickerAttachment copy() {
        return null;
    }

    public void copyValue(StickerAttachment attachment) {
        super.copyValue(attachment);
        this.stickerType = attachment.stickerType;
    }

    /**
     * Copies x, y, rotation, width and height into this sticker's own box in place. Both sides go
     * through getConstraints, so a missing box on either side is created first.
     */
    public void copyDimension(StickerAttachment attachment) {
        Constraints constraints = getConstraints();
        constraints.x = attachment.getConstraints().x;
        constraints.y = attachment.getConstraints().y;
        constraints.rotation = attachment.getConstraints().rotation;
        constraints.width = attachment.getConstraints().width;
        constraints.height = attachment.getConstraints().height;
    }
}
