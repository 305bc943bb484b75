/*
 * DownloadEvent subtype for filter thumbnails, forwarding name and extra to the superclass
 * unchanged.
 */
package com.garviria.animatedstory.bean.event;

import app.download.DownloadEvent;

public class FilterThumbnailDownloadEvent extends DownloadEvent {
    public FilterThumbnailDownloadEvent(Object name, Object extra) {
        super(name, extra);
    }
}
