/*
 * Sends named events to Firebase Analytics, and passes each one to DebugEventLog first. Every
 * public method creates the shared FirebaseAnalytics instance from AppContextHolder.context if it
 * is still null. It then cleans names with sanitizeName. If no instance can be made, the event
 * still goes to the debug log but Firebase is skipped. When a parameter is sent to Firebase, it
 * goes in a single-entry Bundle.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.prilaren.utils.AppContextHolder;

import app.analytics.debug.DebugEventLog;

public class AnalyticsTracker {

    /**
     * Shared by all methods. Stays null until init runs, either called directly or lazily once
     * AppContextHolder.context is set.
     */
    private static FirebaseAnalytics firebaseAnalytics;

    public synchronized static void init(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public static void logEvent(String event) {

        if (firebaseAnalytics == null && AppContextHolder.context != null) {
            init(AppContextHolder.context);
        }

        // Here the debug log receives the sanitized name, while the parameter methods below pass
        // their raw arguments to it.
        event = sanitizeName(event);
        DebugEventLog.logEvent(event);

        if(firebaseAnalytics!=null) {
            firebaseAnalytics.logEvent(event, null);
        }
    }

    public static void logEventWithParam(String event, String paramValue) {
        if (firebaseAnalytics == null && AppContextHolder.context != null) {
            init(AppContextHolder.context);
        }

        String sanitizedValue = sanitizeName(paramValue);
        String sanitizedEvent = sanitizeName(event);
        // The debug log gets the raw event and value; only the Firebase call uses the sanitized
        // forms.
        DebugEventLog.logEventWithParam(event, paramValue);

        if(firebaseAnalytics!=null){
            Bundle params = new Bundle();
            // The value is stored under FirebaseAnalytics.Param.CONTENT_TYPE.
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, sanitizedValue);
            firebaseAnalytics.logEvent(sanitizedEvent, params);
        }
    }

    public static void logEventWithType(String event, String type, String value) {
        if (firebaseAnalytics == null && AppContextHolder.context != null) {
            init(AppContextHolder.context);
        }
        String sanitizedType = sanitizeName(type);
        String sanitizedEvent = sanitizeName(event);
        // The value argument goes only to the debug log; Firebase receives just the sanitized type
        // under CONTENT_TYPE.
        DebugEventLog.logEventWithType(event, type, value);
        if (firebaseAnalytics!=null){
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, sanitizedType);
            firebaseAnalytics.logEvent(sanitizedEvent, params);
        }

    }

    public static void logEventWithValue(String event, String paramValue){
        if(firebaseAnalytics == null && AppContextHolder.context != null){
            init(AppContextHolder.context);
        }

        event = sanitizeName(event);
        DebugEventLog.logEventWithValue(event, paramValue);
        if(firebaseAnalytics!=null){
            // paramValue is passed to the debug log only; the Firebase event carries no
            // parameters.
            firebaseAnalytics.logEvent(event, null);
        }

    }

    public static void logEventWithKeyValue(String key, String event, String paramValue) {
        if (firebaseAnalytics == null && AppContextHolder.context != null) {
            init(AppContextHolder.context);
        }

        String sanitizedValue = sanitizeName(paramValue);
        String sanitizedEvent = sanitizeName(event);
        DebugEventLog.logEventWithParam(event, paramValue);

        if(firebaseAnalytics!=null){
            Bundle params = new Bundle();
            // The caller-supplied key is used as is, without sanitizing; only the value is
            // cleaned.
            params.putString(key, sanitizedValue);
            firebaseAnalytics.logEvent(sanitizedEvent, params);
        }
    }

    public static void logEventWithTwoParams(String key, String event,  String paramValue1, String paramValue2) {
        if (firebaseAnalytics == null && AppContextHolder.context != null) {
            init(AppContextHolder.context);
        }

        String sanitizedValue1 = sanitizeName(paramValue1);
        String sanitizedEvent = sanitizeName(event);
        // paramValue2 reaches only the debug log; the Firebase bundle maps key to the sanitized
        // first value.
        DebugEventLog.logEventWithType(event, paramValue1, paramValue2);

        if(firebaseAnalytics!=null){
            Bundle params = new Bundle();
            params.putString(key, sanitizedValue1);
            firebaseAnalytics.logEvent(sanitizedEvent, params);
        }
    }


    /**
     * Trims the ends, then turns each space, apostrophe and hyphen into an underscore, so " New
     * user's-day " becomes "New_user_s_day". A null name throws NullPointerException from trim.
     */
    private static String sanitizeName(String name) {
        return name.trim().replaceAll(" ", "_").replaceAll("'", "_").replaceAll("-", "_");
    }

}
