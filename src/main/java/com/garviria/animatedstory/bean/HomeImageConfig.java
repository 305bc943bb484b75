/*
 * A downloadable home-screen image identified by its file name, marked successful once progress
 * reaches 100.
 */
package com.garviria.animatedstory.bean;

import com.garviria.animatedstory.bean.event.HomeImageDownloadEvent;

import app.download.DownloadState;
import app.download.Downloadable;

public class HomeImageConfig extends Downloadable {

    public String fileName; //需要下载的文件

    public HomeImageConfig(String fileName) {
        this.fileName = fileName;
    }

    /**
     * This field hides the inherited downloadState. So setPercent below sets this field only, and
     * code reading the state through a Downloadable reference sees the other field.
     */
    public DownloadState downloadState;
    public boolean downloaded = false;


    @Override
    public Class getDownloadEventClass() {return HomeImageDownloadEvent.class;}

    @Override
    public void setPercent(int percent) {
        super.setPercent(percent);
        if (percent == 100) {
            downloadState = DownloadState.SUCCESS;
        }
    }
}
