/*
 * A downloadable thumbnail named at construction; its downloads report through
 * FilterThumbnailDownloadEvent.
 */
package com.garviria.animatedstory.bean;

import com.garviria.animatedstory.bean.event.FilterThumbnailDownloadEvent;

import app.download.DownloadState;
import app.download.Downloadable;

public class FilterThumbnail extends Downloadable {

    private String thumbName;

    public FilterThumbnail(String thumbName) {
        super();
        this.thumbName = thumbName;
    }

    @Override
    public Class getDownloadEventClass() {return FilterThumbnailDownloadEvent.class;}

    public String getThumbName() {
        return thumbName;
    }

    /**
     * Passes progress on to the base class, and at exactly 100 sets the inherited downloadState to
     * SUCCESS; any other value leaves it as it was.
     */
    @Override
    public void setPercent(int percent) {
        super.setPercent(percent);
        if (percent == 100) {
            downloadState = DownloadState.SUCCESS;
        }
    }
}
