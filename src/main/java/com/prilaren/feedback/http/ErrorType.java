package com.prilaren.feedback.http;

/**
 * Why a text download failed: the host could not be reached, or it answered with an error status.
 */
public enum ErrorType {
    NETWORK,
    SERVER
}
