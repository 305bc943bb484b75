/*
 * A Glide transformation that redraws each bitmap through a color matrix, rotating color around
 * each of the three axes by angles taken from the red, green and blue bytes of a color. The color
 * is a static field shared by every instance and set through setColor. It feeds the disk cache key
 * and the hash code, so a different color gives a separate cache entry, while equals treats any
 * two HueTransforms as equal.
 */
package com.prilaren.instories.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class HueTransform extends BitmapTransformation {
    /**
     * Static, so setColor on any instance changes the color used by all of them.
     */
    private static int color;

    public HueTransform(Context context) {
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are ignored; the result keeps the input's size.
        return changeHue(pool, toTransform);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(("com.prilaren.instories.widget.HueTransform" + color).getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof HueTransform;
    }

    @Override
    public int hashCode() {
        return ("com.prilaren.instories.widget.HueTransform" + color).hashCode();
    }

    private static Bitmap changeHue(BitmapPool mBitmapPool, Bitmap bitmap) {
        // A pooled bitmap of the same size is reused when available; otherwise a new one is
        // created.
        Bitmap result = mBitmapPool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ColorMatrix hueMatrix = new ColorMatrix();

        // Each channel becomes an angle in degrees from 0 to 360, e.g. red 0xFF gives 360.0 around
        // axis 0.
        hueMatrix.setRotate(0, (float) ((color >> 16) & 0xff) / 255.0F * 360.0F);
        // Green rotates around axis 1 and blue around axis 2, each concatenated after the previous
        // one. For example, 0x0080FF gives 0 degrees, about 180.7 degrees and 360 degrees.
        ColorMatrix axisMatrix = new ColorMatrix();
        axisMatrix.setRotate(1, (float) ((color >> 8) & 0xff) / 255.0F * 360.0F);
        hueMatrix.postConcat(axisMatrix);
        axisMatrix.setRotate(2, (float) (color & 0xff) / 255.0F * 360.0F);
        hueMatrix.postConcat(axisMatrix);

        ColorMatrix imageMatrix = new ColorMatrix();

        imageMatrix.postConcat(hueMatrix);

        paint.setColorFilter(new ColorMatrixColorFilter(imageMatrix));
        // Drawn at the origin onto a bitmap of equal size, so no scaling happens.
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return result;

    }

    public void setColor(int color) {
        HueTransform.color = color;
    }
}
