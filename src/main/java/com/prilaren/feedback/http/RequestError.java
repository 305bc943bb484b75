package com.prilaren.feedback.http;

/**
 * Why a request failed: the host could not be reached, or it answered with an error status.
 */
public enum RequestError {
    NETWORK,
    SERVER
}
