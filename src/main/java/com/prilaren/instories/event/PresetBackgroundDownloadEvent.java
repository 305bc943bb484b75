/*
 * Adds nothing to FileTask; only the subclass type sets it apart from its siblings.
 */
package com.prilaren.instories.event;

public class PresetBackgroundDownloadEvent extends FileTask {
    public PresetBackgroundDownloadEvent(Object target, Object extra, String filename) {
        super(target, extra, filename);
    }
}
