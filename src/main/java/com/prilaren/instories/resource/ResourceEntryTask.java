package com.prilaren.instories.resource;

import com.prilaren.instories.event.FileTask;

/**
 * Adds no behaviour of its own; ResourceEntry.getTaskClass returns this type.
 */
public class ResourceEntryTask extends FileTask {

    public ResourceEntryTask(Object item, Object listener, String tag) {
        super(item, listener, tag);
    }
}
