package com.prilaren.instories;

import android.app.Application;
import android.content.Context;

/**
 * The application: holds the app context that the code reads as {@code MyApplication.appContext}
 * and starts the app's start-up services.
 */
public class MyApplication extends Application {

    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        com.prilaren.utils.AppContextHolder.init(this);
        app.debug.DebugMenu.init((getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0, this);
        app.ads.AdsInitializer.initialize(this, new app.ads.AdsConfig("", "", "", "", true, true, true, "",
                "instories", null, null, com.prilaren.feedback.FeedbackVersion.VERSION_GP));
        com.prilaren.instories.manager.UserDataManager.getInstance().init();
        com.prilaren.instories.manager.ConfigVersionManager.getInstance().checkConfigUpdate();
    }
}
