package com.prilaren.utils;

import android.content.Context;

/**
 * Holds the application context for code that has no context of its own. Set once by
 * MyApplication.onCreate; both fields hold the same application context.
 */
public class AppContextHolder {

    public static Context context;

    public static Context appContext;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        appContext = context;
    }
}
