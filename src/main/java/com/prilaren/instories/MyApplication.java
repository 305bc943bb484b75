package com.prilaren.instories;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.prilaren.feedback.FeedbackVersion;
import com.prilaren.instories.manager.ConfigVersionManager;
import com.prilaren.instories.manager.UpdateNotifier;
import com.prilaren.instories.manager.UserDataManager;
import com.prilaren.utils.AppContextHolder;

import app.ads.AdsConfig;
import app.ads.AdsInitializer;
import app.debug.DebugMenu;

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
        AppContextHolder.init(this);
        DebugMenu.init((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0, this);
        AdsInitializer.initialize(this, new AdsConfig("", "", "", "", true, true, true, "",
                "instories", null, null, FeedbackVersion.VERSION_GP));
        // Before any file method of the managers: it sets the folder they work in.
        UserDataManager.getInstance().init();
        ConfigVersionManager.getInstance().checkConfigUpdate();
        UpdateNotifier.getInstance().scheduleUpdateNotifications();
    }
}
