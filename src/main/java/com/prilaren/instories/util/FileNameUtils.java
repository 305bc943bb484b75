/*
 * Parses numbered file names and tests names for image extensions.
 */
package com.prilaren.instories.util;

import android.text.TextUtils;

public class FileNameUtils {
    /**
     * Reads the text between the last '_' and the last '.', so works_12.jpg gives 12; a name
     * without '.' or with non-digits there throws.
     */
    public static int parseTrailingNumber(String fileName) {
        String numString = fileName.substring(fileName.lastIndexOf("_") + 1, fileName.lastIndexOf("."));
        return Integer.parseInt(numString);
    }

    public static boolean isImageFileName(String path){
        // Matches the extension anywhere in the path and is case-sensitive, so .JPG fails.
        return !TextUtils.isEmpty(path) && (path.contains(".jpg") || path.contains(".webp") || path.contains(".png"));
    }
}
