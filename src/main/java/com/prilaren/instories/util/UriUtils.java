package com.prilaren.instories.util;

import android.content.Context;
import android.net.Uri;

/**
 * The file path behind a URI; see {@link FileUtil#getPathFromUri}.
 */
public class UriUtils {

    public static String getPath(Context context, Uri uri) {
        return FileUtil.getPathFromUri(context, uri);
    }
}
