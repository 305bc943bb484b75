/*
 * Holds three int counters as plain public fields.
 */
package com.prilaren.instories.configmodel;

public class VideoCountInfo {
    public int totalCount;
    public int _720Count;
    public int _1080Count;
}
