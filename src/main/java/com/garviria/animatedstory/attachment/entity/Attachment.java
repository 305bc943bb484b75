package com.garviria.animatedstory.attachment.entity;

import java.util.HashSet;
import java.util.Set;

/**
 * Something placed on the story's timeline (text sticker, sound, logo). Times are microseconds.
 * Ids come from one pool shared by all attachments: nextId hands out the smallest free id,
 * occupyId reserves one that was read back from a saved project, recycleId frees it again.
 */
public class Attachment {
    private static final Set<Integer> usedIds = new HashSet<>();

    public AttachmentType attachmentType;
    public Integer id;
    public long beginTime;
    public long duration;
    public long endTime;

    public Attachment() {
    }

    public static synchronized Integer nextId() {
        int id = 0;
        while (usedIds.contains(id)) {
            id++;
        }
        usedIds.add(id);
        return id;
    }

    public static synchronized void occupyId(Integer id) {
        if (id != null) {
            usedIds.add(id);
        }
    }

    public static synchronized void recycleId(Integer id) {
        if (id != null) {
            usedIds.remove(id);
        }
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
        this.endTime = beginTime + duration;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
        this.endTime = beginTime + duration;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
        this.duration = endTime - beginTime;
    }

    public void copyValue(Attachment attachment) {
        this.attachmentType = attachment.attachmentType;
        this.id = attachment.id;
        this.beginTime = attachment.beginTime;
        this.duration = attachment.duration;
        this.endTime = attachment.endTime;
    }
}
