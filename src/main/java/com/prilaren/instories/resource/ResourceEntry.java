package com.prilaren.instories.resource;

import com.prilaren.instories.download.CoverItem;

/**
 * Download item whose transfers are run by ResourceEntryTask.
 */
public class ResourceEntry extends CoverItem {
    public String key;
    public String value;


    public ResourceEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public Class getTaskClass() {
        return ResourceEntryTask.class;
    }

}
