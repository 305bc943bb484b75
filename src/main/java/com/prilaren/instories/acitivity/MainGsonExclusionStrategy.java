package com.prilaren.instories.acitivity;

import android.content.Context;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * Skips what an imported project file must not fill in: fields whose name contains "bitmap" and
 * every class whose name contains Bitmap or DownloadState (the same rule WorkManager applies to
 * saved projects). Used by the home screen and the folder screen when they open a project file.
 */
public class MainGsonExclusionStrategy implements ExclusionStrategy {

    public MainGsonExclusionStrategy(Context context) {
    }

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        return f.getName().contains("bitmap");
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return clazz.getName().contains("Bitmap") || clazz.getName().contains("DownloadState");
    }
}
