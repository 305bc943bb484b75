/*
 * FileTask subtype whose constructor forwards name, extra and a local path to the superclass.
 */
package com.garviria.animatedstory.bean.event;

import com.prilaren.instories.event.FileTask;

public class HomeImageDownloadEvent extends FileTask {
    public HomeImageDownloadEvent(Object name, Object extra, String localPath) {
        super(name, extra, localPath);
    }
}
