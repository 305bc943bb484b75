package com.prilaren.feedback;

/**
 * Which store build the feedback client serves; FeedbackManager keeps the one given to init.
 */
public enum FeedbackVersion {
    VERSION_GP
}
