package com.prilaren.instories.event;

/**
 * Adds nothing to DownloadEvent; only the subclass type sets it apart.
 */
public class ScaleTask extends DownloadEvent {
    public ScaleTask(Object target, Object extra, String filename) {
        super(target, extra, filename);
    }
}
