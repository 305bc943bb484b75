/*
 * Opens a URI as a new task in whatever app handles ACTION_VIEW, trying a fallback URI when the
 * first is null or starting it throws; both failures are swallowed.
 */
package com.prilaren.instories.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;

public class UriLauncher {

    public static void launchUri(Activity context, Uri uri) {
        // A null activity returns before any intent is built, and no fallback is passed.
        if (context == null) return;
        launchUriWithFallback(context, uri, null);
    }

    public static void launchUriWithFallback(Activity context, @Nullable Uri uri, @Nullable Uri fallback) {
        if (uri != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                // Returning here keeps the fallback from also opening after a successful start.
                return;
            } catch (Exception e) {
                String msg = "launchUri: " + e.getMessage();
            }
        }

        if (fallback != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, fallback);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                String msg = "launchUri: " + e.getMessage();
            }
        }
    }
}
