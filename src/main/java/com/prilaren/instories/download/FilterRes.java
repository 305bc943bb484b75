package com.prilaren.instories.download;

import com.prilaren.instories.event.FilterLookUpImageDownloadEvent;

/**
 * A filter thumbnail under a CDN directory; its downloads are reported as FilterLookUpImageDownloadEvent.
 */
public class FilterRes extends CoverItem {

    public String dir;
    public String fileName;

    /**
     * The list row that shows this item, set by the adapter so the event can redraw it.
     */
    public int position;

    public FilterRes(String dir, String fileName) {
        this.dir = dir;
        this.fileName = fileName;
    }

    @Override
    public Class getTaskClass() {
        return FilterLookUpImageDownloadEvent.class;
    }
}
