package com.prilaren.instories.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Opening other apps (Instagram, companion apps, the app store page) and facts about installed
 * packages.
 */
public class AppUtil {

    private static final String INSTAGRAM_PACKAGE = "com.instagram.android";
    private static final String INSTAGRAM_URL = "https://www.instagram.com/";
    private static final String COMPANION_PACKAGE = "com.prilaren.instoriesmaker";

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Version name of this app; "" when unknown. */
    public static String getAppVersion(Context context) {
        return ThrowableUtils.getVersionName(context);
    }

    /** Package info of the animated-story companion app, or null when it is not installed. */
    public static PackageInfo getMostoryPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(COMPANION_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Starts the app when installed, else opens its store page. */
    public static void openApp(Context context, String packageName) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
        } else {
            openAppStore(context, packageName);
        }
    }

    /** Opens the package's page in the store app, or in the browser when there is no store app. */
    public static void openAppStore(Context context, String packageName) {
        if (context == null) {
            return;
        }
        if (!startView(context, Uri.parse("market://details?id=" + packageName), null)) {
            startView(context, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName), null);
        }
    }

    /** Opens Instagram: in its app when installed, else in the browser. */
    public static void openInstagram(Context context) {
        if (!startView(context, Uri.parse(INSTAGRAM_URL), INSTAGRAM_PACKAGE)) {
            startView(context, Uri.parse(INSTAGRAM_URL), null);
        }
    }

    /** The page to follow the app on, which is on Instagram. */
    public static void openFollowPage(Context context) {
        openInstagram(context);
    }

    public static void openPage(Context context) {
        openInstagram(context);
    }

    /** The first-use guides are shown in this build. */
    public static boolean isGuideEnabled() {
        return true;
    }

    public static boolean isAppGuideEnabled() {
        return isGuideEnabled();
    }

    private static boolean startView(Context context, Uri uri, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (packageName != null) {
            intent.setPackage(packageName);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
