package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.prilaren.utils.AppContextHolder;

/**
 * Bitmaps from the app's drawable resources.
 */
public class BitmapUtil {

    /** Draws any drawable resource (shape, colour or image) into a bitmap of its size, 1x1 at least. */
    public static Bitmap drawableToBitmap(int drawableRes) {
        Drawable drawable = ContextCompat.getDrawable(AppContextHolder.context, drawableRes);
        if (drawable == null) {
            return null;
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** Decodes an image resource; falls back to drawing it when it is not a plain image. */
    public static Bitmap decodeResource(int drawableRes) {
        Bitmap bitmap = BitmapFactory.decodeResource(AppContextHolder.context.getResources(), drawableRes);
        return bitmap != null ? bitmap : drawableToBitmap(drawableRes);
    }
}
