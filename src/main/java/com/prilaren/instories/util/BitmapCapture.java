package com.prilaren.instories.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

/**
 * Draws views into bitmaps for saving and sharing. A view with no size gives null. When memory
 * runs short, creating a bitmap is tried again after a collection.
 */
public class BitmapCapture {

    private static final String TAG = "BitmapCapture";
    /** Largest side of a capture of a big page; larger views are scaled down to it. */
    private static final int LARGE_MAX_SIDE = 4096;

    public static Bitmap capture(View view) {
        return captureView(view, 1f);
    }

    public static Bitmap captureView(View view) {
        return captureView(view, 1f);
    }

    /** The view at scale times its size, with the view's own drawing (background included). */
    public static Bitmap captureView(View view, float scale) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        int w = Math.max(1, Math.round(view.getWidth() * scale));
        int h = Math.max(1, Math.round(view.getHeight() * scale));
        Bitmap bitmap = createBitmapSafely(w, h, Bitmap.Config.ARGB_8888, 2);
        if (bitmap == null) {
            return null;
        }
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(w / (float) view.getWidth(), h / (float) view.getHeight());
        view.draw(canvas);
        return bitmap;
    }

    /**
     * A page for export at the export size: the view scaled so its width is the export width
     * (1080 px), but never above LARGE_MAX_SIDE on either side.
     */
    public static Bitmap captureLargeView(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        float scale = 1080f / view.getWidth();
        float maxSide = Math.max(view.getWidth(), view.getHeight()) * scale;
        if (maxSide > LARGE_MAX_SIDE) {
            scale *= LARGE_MAX_SIDE / maxSide;
        }
        return captureView(view, scale);
    }

    /** Creates the bitmap, retrying up to retryCount times after an out-of-memory error. */
    public static Bitmap createBitmapSafely(int width, int height, Bitmap.Config config, int retryCount) {
        Bitmap.Config c = config != null ? config : Bitmap.Config.ARGB_8888;
        try {
            return Bitmap.createBitmap(width, height, c);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "createBitmap " + width + "x" + height + " out of memory", e);
            if (retryCount > 0) {
                System.gc();
                return createBitmapSafely(width, height, c, retryCount - 1);
            }
            return null;
        }
    }
}
