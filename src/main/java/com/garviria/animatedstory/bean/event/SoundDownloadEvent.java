/*
 * DownloadEvent subtype for sounds; the constructor forwards name and extra unchanged.
 */
package com.garviria.animatedstory.bean.event;

import app.download.DownloadEvent;

public class SoundDownloadEvent extends DownloadEvent {

    public SoundDownloadEvent(Object name, Object extra) {
        super(name, extra);
    }
}
