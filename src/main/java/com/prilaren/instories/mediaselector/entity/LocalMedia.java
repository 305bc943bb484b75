package com.prilaren.instories.mediaselector.entity;

import java.io.Serializable;

/**
 * One image, video or audio item found on the device or captured by the picker. Serializable so
 * a selection can travel in a result Intent and in the saved instance state.
 */
public class LocalMedia implements Serializable {
    private String path;
    private long duration;
    private boolean isChecked;
    /** 1-based order in the selection; 0 when not selected. */
    private int num;
    /** Adapter position of the item's grid cell. */
    public int position;
    /** Media kind of PictureMimeType (ofImage, ofVideo, ofAudio). */
    private int mimeType;
    /** MIME type string such as "image/jpeg". */
    private String pictureType;
    private int width;
    private int height;

    public LocalMedia() {
    }

    public LocalMedia(String path, long duration, int mimeType, String pictureType) {
        this.path = path;
        this.duration = duration;
        this.mimeType = mimeType;
        this.pictureType = pictureType;
    }

    public LocalMedia(String path, long duration, int mimeType, String pictureType, int width, int height) {
        this(path, duration, mimeType, pictureType);
        this.width = width;
        this.height = height;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getMimeType() {
        return mimeType;
    }

    public void setMimeType(int mimeType) {
        this.mimeType = mimeType;
    }

    public String getPictureType() {
        return pictureType;
    }

    public void setPictureType(String pictureType) {
        this.pictureType = pictureType;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
