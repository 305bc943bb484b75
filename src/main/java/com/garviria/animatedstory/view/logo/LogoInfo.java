/*
 * Attachment record for one logo: source file, the loaded bitmap's pixel size, optional saved
 * placement and a start time; the constructor tags it with the logo attachment type.
 */
package com.garviria.animatedstory.view.logo;

import com.garviria.animatedstory.attachment.entity.Attachment;
import com.garviria.animatedstory.attachment.entity.AttachmentType;
import com.garviria.animatedstory.bean.element.Constraints;

public class LogoInfo extends Attachment {
    public String fileName;// 文件名
    public int width;//图片的宽
    public int height;//图片的高

    public Constraints constraints;//锁定的x,y,width,height,rotation
    public int startTime;

    public LogoInfo() {
        this.attachmentType = AttachmentType.ATTACHMENT_LOGO;
    }
}
