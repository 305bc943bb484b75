/*
 * Holds one story project's data: template ID, background, text stickers, shaders, pages, timing,
 * logos and one sound track. replaceAttachment adds an attachment and deleteAttachment removes
 * one, optionally followed by an asynchronous save through WorkManager. The texts and logos lists
 * are created on first use, so either may be null until then.
 */
package com.garviria.animatedstory.animation.entity;

import android.graphics.Bitmap;

import com.garviria.animatedstory.attachment.entity.Attachment;
import com.garviria.animatedstory.attachment.entity.AttachmentType;
import com.garviria.animatedstory.attachment.entity.SoundAttachment;
import com.garviria.animatedstory.attachment.entity.TextSticker;
import com.garviria.animatedstory.bean.Shader;
import com.garviria.animatedstory.view.logo.LogoInfo;
import com.prilaren.instories.configmodel.Background;

import app.work.WorkManager;

import java.util.ArrayList;
import java.util.List;

public class Project {
    public String templateId;
    public String bgColor;//背景颜色
    public Bitmap bgBitmap;//背景图片
    public Background background;//背景bg

    public ArrayList<TextSticker> texts;//所有文字
    public List<Shader> shaders;
    public int shaderMode;
    public List<AnimationPagerConfig> pages;
    public float duration;
    public boolean canReset;

    public long projectDuration;

    public long createTime;
    public String group;

    public ArrayList<LogoInfo> logos;
    public SoundAttachment soundAttachment;



    public ArrayList<LogoInfo> getLogos() {
        // Creates and stores the list on first call, so callers never get null and later adds
        // persist.
        if (logos == null) {
            logos = new ArrayList<>();
        }
        return logos;
    }

    public int getTemplateIdInt() {
        // Throws NumberFormatException when templateId is null or not a decimal integer.
        return Integer.parseInt(templateId);
    }

    public void replaceAttachment(Attachment attachment) {
        replaceAttachment(attachment, true);
    }

    public void replaceAttachment(Attachment attachment, boolean show) {
        // A sound attachment fills the single sound slot, replacing any earlier one. Any other
        // attachment is cast to TextSticker, so a different type throws ClassCastException.
        if (attachment.attachmentType == AttachmentType.ATTACHMENT_SOUND){
            if (soundAttachment != attachment) {
                soundAttachment = (SoundAttachment) attachment;
            }
        }
        else {
            TextSticker textSticker = (TextSticker) attachment;
            if (texts == null){
                texts = new ArrayList<>();
            }
            // contains uses equals, so an equal sticker already present is not added again, and
            // insertion order is kept.
            if (!texts.contains(attachment)){
                texts.add(textSticker);
            }
        }
    }


    public void deleteAttachment(Attachment attachment) {
        deleteAttachment(attachment, false);
    }

    public void deleteAttachment(Attachment attachment, boolean save) {
        // Only the text list is touched. If texts is null, nothing is removed and no save starts,
        // even when save is true.
        if (texts != null) {
            texts.remove(attachment);
            if (save) {
                WorkManager.getInstance().saveEditingAsync(this);
            }
        }
    }

}
