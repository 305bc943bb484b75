/*
 * Entry point for the feedback module: a lazily created singleton that records the chosen
 * FeedbackVersion, passes the app key and user info to MessageService, and opens FeedbackActivity
 * from a caller's activity.
 */
package com.prilaren.feedback;

import android.app.Activity;
import android.content.Intent;

import com.prilaren.feedback.message.MessageService;
import com.prilaren.feedback.message.callback.UserInfo;

public class FeedbackManager {

    public static FeedbackVersion version = FeedbackVersion.VERSION_GP;

    /**
     * The holder class loads on the first getInstance call, creating the single instance then.
     */
    private static class SingletonHolder {
        private final static FeedbackManager INSTANCE = new FeedbackManager();
    }

    private FeedbackManager() {
    }

    public static FeedbackManager getInstance() {
        return SingletonHolder.INSTANCE;
    }


    public void init(String appKey, FeedbackVersion v) {
        version = v;
        MessageService.getInstance().init(appKey);
    }

    public void setConfig(UserInfo userInfo) {
        MessageService.getInstance().setUserInfo(userInfo);
    }

    public void startFeedback(Activity activity) {
        Intent feedbackIntent = new Intent(activity, FeedbackActivity.class);
        activity.startActivity(feedbackIntent);
    }
}
