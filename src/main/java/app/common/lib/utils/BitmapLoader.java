package app.common.lib.utils;

import android.graphics.Bitmap;

import com.prilaren.instories.util.BitmapUtils;

/**
 * Decodes an image file at about the size it is shown; see {@link BitmapUtils#decodeFileSampled}.
 */
public class BitmapLoader {

    public static Bitmap loadBitmap(String path, int targetWidth, int targetHeight) {
        return BitmapUtils.decodeFileSampled(path, targetWidth, targetHeight);
    }
}
