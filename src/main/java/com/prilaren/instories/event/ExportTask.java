package com.prilaren.instories.event;

/**
 * Adds nothing to FileTask; only the subclass type sets it apart.
 */
public class ExportTask extends FileTask {

    public ExportTask(Object target, Object extra, String filename) {
        super(target, extra, filename);
    }
}
