/*
 * DownloadEvent subtype for fonts; the constructor forwards name and extra unchanged.
 */
package com.garviria.animatedstory.bean.event;

import app.download.DownloadEvent;

public class FontDownloadEvent extends DownloadEvent {
    public FontDownloadEvent(Object name, Object extra) {
        super(name, extra);
    }
}
