/*
 * A sound clip placed on a timeline, holding which media file it uses, which slice of it plays,
 * and how it plays (volume, speed, fades). The timing setters keep endTime equal to beginTime plus
 * srcDuration. getDuration reads srcDuration, so srcDuration is the length that counts here.
 */
package com.garviria.animatedstory.attachment.entity;

import com.garviria.animatedstory.bean.SoundConfig;

public class SoundAttachment extends Attachment {
    public String filepath;//媒体文件路径
    public String soundName;//媒体文件名称
    public long srcBeginTime;//原始媒体文件开始时间
    public long srcDuration;//原始媒体文件时长
    public float volume = 1;//音量
    public float speed = 1;//速度
    public boolean fadeIn = true;//是否渐示
    public boolean fadeOut = true;//是否渐隐
    public long totalDuration;
    public SoundConfig soundConfig;
    public float[] lines;
    public int soundId;


    public SoundAttachment() {
        super();
        this.attachmentType = AttachmentType.ATTACHMENT_SOUND;
    }

    /**
     * Makes a fresh instance and fills it through copyValue; the lines array is then shared with
     * the source, not duplicated.
     */
    public SoundAttachment copy() {
        SoundAttachment attachment = new SoundAttachment();
        attachment.copyValue(this);
        return attachment;
    }

    public void copyValue(SoundAttachment attachment) {
        this.filepath = attachment.filepath;
        this.soundName = attachment.soundName;
        this.srcBeginTime = attachment.srcBeginTime;
        this.srcDuration = attachment.srcDuration;
        this.volume = attachment.volume;
        this.speed = attachment.speed;
        this.fadeIn = attachment.fadeIn;
        this.fadeOut = attachment.fadeOut;
        this.totalDuration = attachment.totalDuration;
        this.lines = attachment.lines;
    }


    @Override
    public long getBeginTime() {
        return this.beginTime;
    }

    @Override
    public long getDuration() {
        return srcDuration;
    }

    @Override
    public long getEndTime() {
        return this.endTime;
    }

    /**
     * Uses the current srcDuration, so set the duration first: with srcDuration 3000,
     * setBeginTime(1000) gives endTime 4000.
     */
    @Override
    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
        this.endTime = beginTime + srcDuration;
    }

    @Override
    public void setDuration(long duration) {
        this.duration = duration;
        this.srcDuration = duration;
        this.endTime = beginTime + duration;
    }

    /**
     * The length follows the new end: with beginTime 1000, setEndTime(5000) makes srcDuration 4000
     * and leaves duration unchanged. An end before the start yields a negative length.
     */
    @Override
    public void setEndTime(long endTime) {
        this.endTime = endTime;
        this.srcDuration = endTime - beginTime;
    }

}
