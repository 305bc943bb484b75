package com.prilaren.feedback.message.callback;

/**
 * Tells whether a feedback request succeeded.
 */
public interface ResultCallback {
    void onResult(boolean success);
}
