/*
 * Glide transformation that center-crops a bitmap to the requested size and then redraws it with
 * rounded corners of a radius given in pixels.
 */
package com.prilaren.instories.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.prilaren.instories.util.DisplayUtils;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class GlideRoundTransformCenterCrop extends CenterCrop {

    /**
     * Static, so every instance shares one radius and each constructor call overwrites it for all
     * of them.
     */
    private static float radius = 10f;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public GlideRoundTransformCenterCrop(Context context) {
        this(context, 10);
    }

    /**
     * 构造函数，带圆角
     *
     * @param context 上下文
     * @param dp      圆角大小
     */
    public GlideRoundTransformCenterCrop(Context context, int dp) {
        super();
        radius = DisplayUtils.dpToPx(dp);
    }

    private static Bitmap roundCrop(BitmapPool pool, Bitmap source) {
        if (source == null) return null;
        // Same size as the cropped bitmap, in ARGB_8888 so the cut corners can be transparent.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            // When pool.get returns null, a new bitmap of the same size is allocated.
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The bitmap becomes the paint's shader, so drawRoundRect fills the rounded shape with the
        // image and leaves the corners untouched.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
       // Crops first, so the corners are rounded on the final output size rather than on the
       // original image.
       return roundCrop(pool, super.transform(pool, toTransform, outWidth, outHeight));
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The cache key mixes the class name with the radius as four bytes, so results for
        // different radii are cached separately.
        messageDigest.update(getClass().getName().getBytes(CHARSET));
        messageDigest.update(ByteBuffer.allocate(4).putFloat(radius).array());
    }

    @Override
    public boolean equals(Object o) {
        // Any two instances count as equal; hashCode still mixes in the shared radius.
        return o instanceof GlideRoundTransformCenterCrop;
    }

    @Override
    public int hashCode() {
        return 31 * getClass().getName().hashCode() + Float.floatToIntBits(radius);
    }
}
