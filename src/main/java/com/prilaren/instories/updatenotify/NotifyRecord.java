package com.prilaren.instories.updatenotify;

/**
 * Plain holder of a viewed template's id and its kind, with no logic.
 */
public class NotifyRecord {

    public long templateId;
    public int type;
}
