package com.prilaren.feedback.message.callback;

/**
 * Who writes the feedback: the user's id and the app version sent with each message.
 */
public class UserInfo {

    public String userId;
    public String appVersion;
}
