package com.prilaren.instories.mediaselector.tools;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.prilaren.utils.AppContextHolder;

import java.io.File;
import java.util.List;

/**
 * Intents and Uris of the picker's capture step.
 */
public class IntentUtils {
    private static final String AUTHORITY = "com.garviria.instories.fileprovider";

    /**
     * The activity that handles the capture action, a system camera first; null when none does.
     */
    public static ComponentName findCameraComponent(String action) {
        PackageManager pm = AppContextHolder.context.getPackageManager();
        List<ResolveInfo> infos = pm.queryIntentActivities(new Intent(action), 0);
        if (infos == null || infos.isEmpty()) {
            return null;
        }
        ResolveInfo chosen = infos.get(0);
        for (ResolveInfo info : infos) {
            ApplicationInfo app = info.activityInfo.applicationInfo;
            if (app != null && (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                chosen = info;
                break;
            }
        }
        return new ComponentName(chosen.activityInfo.packageName, chosen.activityInfo.name);
    }

    /**
     * A content Uri the camera app may write the file through.
     */
    public static Uri getUriForFile(Context context, File file) {
        if (file == null) {
            return null;
        }
        try {
            return FileProvider.getUriForFile(context, AUTHORITY, file);
        } catch (Exception e) {
            return Uri.fromFile(file);
        }
    }

    /**
     * File path behind a MediaStore or file Uri; null when it has none.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
