package com.prilaren.instories.download;

/**
 * ING means in progress. DownloadManager reports FAIL for any URL it is not tracking.
 */
public enum DownloadState {
    SUCCESS,
    FAIL,
    ING,
}
