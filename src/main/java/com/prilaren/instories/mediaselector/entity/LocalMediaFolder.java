/*
 * Holds one album's display data and its items as plain mutable state: the loader fills name,
 * path, cover path, item count and items, and the album drop-down later rewrites the checked count
 * from the current selection.
 */
package com.prilaren.instories.mediaselector.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One album of the picker: a directory of media, or the "all media" album listed first.
 */
public class LocalMediaFolder {
    private String name;
    private String path;
    private String firstImagePath;
    /**
     * Kept apart from the list size; the loader increments it once per added item, and the
     * all-media album sets it to the size of the list it is given.
     */
    private int imageNum;
    private int checkedNum;
    private boolean isChecked;
    private List<LocalMedia> images = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public int getImageNum() {
        return imageNum;
    }

    public void setImageNum(int imageNum) {
        this.imageNum = imageNum;
    }

    public int getCheckedNum() {
        return checkedNum;
    }

    public void setCheckedNum(int checkedNum) {
        this.checkedNum = checkedNum;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public List<LocalMedia> getImages() {
        // Recreates an empty list when setImages was given null, so callers can always add to the
        // result without a null check.
        if (images == null) {
            images = new ArrayList<>();
        }
        return images;
    }

    public void setImages(List<LocalMedia> images) {
        this.images = images;
    }
}
