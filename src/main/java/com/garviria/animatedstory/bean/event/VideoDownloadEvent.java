/*
 * DownloadEvent subtype for videos; the constructor forwards name and extra unchanged.
 */
package com.garviria.animatedstory.bean.event;

import app.download.DownloadEvent;

public class VideoDownloadEvent extends DownloadEvent {

    public VideoDownloadEvent(Object name, Object extra) {
        super(name, extra);
    }
}
