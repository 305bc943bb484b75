/*
 * A downloadable font identified by name, with a free flag and a thumbnail bitmap. Reaching 100
 * percent sets its own download state to SUCCESS.
 */
package com.garviria.animatedstory.bean;

import android.graphics.Bitmap;

import com.garviria.animatedstory.bean.event.FontDownloadEvent;
import com.google.gson.annotations.Expose;

import app.download.DownloadState;
import app.download.Downloadable;

public class TextFont extends Downloadable {

    @Expose
    public String fontName;
    @Expose
    public boolean free;

    /**
     * Hides the inherited downloadState, so setPercent writes this field rather than the base one.
     */
    public DownloadState downloadState;
    public boolean downloaded = false;
    public Bitmap thumbnail;


    @Override
    public Class getDownloadEventClass() {
        return FontDownloadEvent.class;
    }

    @Override
    public void setPercent(int percent) {
        super.setPercent(percent);
        if (percent == 100) {
            downloadState = DownloadState.SUCCESS;
        }
    }
}
