/*
 * Download lifecycle states, where ING means in progress.
 */
package app.download;

public enum DownloadState {
    SUCCESS,
    FAIL,
    ING,
}
