/*
 * A downloadable template video keyed by template id; progress of 100 sets its own download state
 * to SUCCESS.
 */
package com.garviria.animatedstory.bean;

import com.garviria.animatedstory.bean.event.VideoDownloadEvent;

import app.download.DownloadState;
import app.download.Downloadable;

public class VideoConfig extends Downloadable {

    public String templateId;

    public VideoConfig(String templateId) {
        this.templateId = templateId;
    }

    /**
     * Hides the inherited downloadState, so code reading through a Downloadable reference sees a
     * different field from the one setPercent sets.
     */
    public DownloadState downloadState;
    public boolean downloaded = false;


    @Override
    public Class getDownloadEventClass() {return VideoDownloadEvent.class;}

    @Override
    public void setPercent(int percent) {
        super.setPercent(percent);
        if (percent == 100) {
            downloadState = DownloadState.SUCCESS;
        }
    }
}
