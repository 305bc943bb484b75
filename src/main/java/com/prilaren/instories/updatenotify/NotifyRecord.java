package com.prilaren.instories.updatenotify;

/**
 * Plain holder of a long and a count, with no logic.
 */
public class NotifyRecord {

    public long lastTime;
    public int showCount;
}
