/*
 * DownloadEvent subtype for filters; the constructor forwards name and extra unchanged.
 */
package com.garviria.animatedstory.bean.event;

import app.download.DownloadEvent;

/**
 * 滤镜下载
 */
public class FilterDownloadEvent extends DownloadEvent {

    public FilterDownloadEvent(Object name, Object extra) {
        super(name, extra);
    }
}
