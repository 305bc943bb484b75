package com.prilaren.instories.event;

/**
 * Adds nothing to FileTask; only the subclass type sets it apart.
 */
public class TrimTask extends FileTask {
    public TrimTask(Object target, Object extra, String filename) {
        super(target, extra, filename);
    }
}
