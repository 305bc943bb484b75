package com.prilaren.feedback.http;

/**
 * Why a {@link HttpDownloader} download failed: the host could not be reached, or it answered
 * with an error status.
 */
public enum DownloadError {
    NETWORK,
    SERVER
}
