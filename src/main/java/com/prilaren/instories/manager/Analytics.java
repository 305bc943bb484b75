/*
 * Sends app analytics events through static helpers that pass them on to AnalyticsTracker, as a
 * bare event name, a name with one parameter, or a fixed event name with a key and value. init
 * separately stores the FirebaseAnalytics instance for the given context.
 */
package com.prilaren.instories.manager;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.analytics.AnalyticsTracker;

public class Analytics {

    private static FirebaseAnalytics analytics;
    public static synchronized void init(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public static void logEvent(String eventName){
        AnalyticsTracker.logEvent(eventName);
    }

    /**
     * Delegates to logEvent, so both names record the same event.
     */
    public static void sendEvent(String eventName){
        logEvent(eventName);
    }

    public static void logEventWithParam(String eventName, String param){
        AnalyticsTracker.logEventWithParam(eventName, param);
    }

    public static void logEditPageEvent(String param){
        // The event name is fixed here and the caller only supplies the parameter value.
        AnalyticsTracker.logEventWithParam("编辑页", param);
    }

    public static void logResourceCenterEvent(String name) {
        AnalyticsTracker.logEventWithKeyValue("资源中心", "资源中心", name);
    }

}
