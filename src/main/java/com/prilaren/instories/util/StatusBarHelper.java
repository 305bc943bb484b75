/*
 * Sets window flags and decor view system-UI flags so an activity's content lays out under a
 * see-through status bar, or so that both bars hide. Every entry point except hideSystemBars
 * forwards straight to init, so a change to the style belongs in init alone. A null activity makes
 * both real methods do nothing.
 */
package com.prilaren.instories.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar styling of full-bleed screens: the content draws under a transparent status bar
 * with dark icons. Screens call it under several names on create and again on resume (the
 * system may reset the flags); hideSystemBars hides the bars altogether.
 */
public class StatusBarHelper {

    public static void init(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        // setStatusBarColor takes effect only while translucent status is off and system bar
        // backgrounds are drawn, so both flags are set first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // LAYOUT_FULLSCREEN puts content under the bar; LAYOUT_STABLE keeps insets fixed as bars
        // show or hide.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void hideSystemBars(Activity activity) {
        if (activity == null) {
            return;
        }
        // In sticky immersive mode the bars come back briefly on an edge swipe and hide again by
        // themselves; the layout flags stop the content from resizing when they do.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void setup(Activity activity) {
        init(activity);
    }

    public static void initStatusBar(Activity activity) {
        init(activity);
    }

    public static void initWindow(Activity activity) {
        init(activity);
    }

    public static void setupWindow(Activity activity) {
        init(activity);
    }

    public static void setStatusBarStyle(Activity activity) {
        init(activity);
    }

    public static void apply(Activity activity) {
        init(activity);
    }

    public static void refresh(Activity activity) {
        init(activity);
    }

    public static void refreshWindow(Activity activity) {
        init(activity);
    }

    public static void refreshStatusBar(Activity activity) {
        init(activity);
    }
}
