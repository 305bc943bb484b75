/*
 * DownloadEvent subtype for story assets, forwarding name and extra to the superclass.
 */
package com.garviria.animatedstory.bean.event;

import app.download.DownloadEvent;

public class StoryAssetsDownloadEvent extends DownloadEvent {
    public StoryAssetsDownloadEvent(Object name, Object extra) {
        super(name, extra);
    }
}
