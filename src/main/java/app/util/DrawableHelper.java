package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * Builds panel backgrounds: a picture under a translucent colour wash.
 */
public class DrawableHelper {

    private static final DrawableHelper INSTANCE = new DrawableHelper();

    public static DrawableHelper getInstance() {
        return INSTANCE;
    }

    /** The bitmap with the colour drawn over it; only the colour when there is no bitmap. */
    public Drawable createDrawable(Context context, Bitmap bitmap, int color) {
        ColorDrawable wash = new ColorDrawable(color);
        if (bitmap == null || bitmap.isRecycled()) {
            return wash;
        }
        BitmapDrawable picture = new BitmapDrawable(context.getResources(), bitmap);
        return new LayerDrawable(new Drawable[]{picture, wash});
    }
}
