/*
 * Adds nothing to FileTask; only the subclass type distinguishes it.
 */
package com.prilaren.instories.event;

public class ImportTask extends FileTask {
    public ImportTask(Object target, Object extra, String filename) {
        super(target, extra, filename);
    }
}
