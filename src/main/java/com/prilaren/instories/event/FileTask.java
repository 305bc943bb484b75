/*
 * Base for the file task classes: target, extra and filename come from the constructor, while
 * state stays null until something assigns a DownloadState.
 */
package com.prilaren.instories.event;

import com.prilaren.instories.download.DownloadState;

public class FileTask {

    public DownloadState state;

    public Object target;

    public Object extra;

    public String filename;

    public FileTask(Object target, Object extra, String filename) {
        this.target = target;
        this.extra = extra;
        this.filename = filename;
    }

}
