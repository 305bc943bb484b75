/*
 * A Glide bitmap transformation that cuts the largest centred square from the image and paints it
 * through a circle into a bitmap taken from the pool. Every instance counts as equal and shares
 * one cache key, since the result depends on no settings.
 */
package com.prilaren.instories.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Crops an image to a circle: the largest centred square of the source, drawn as a round shape.
 */
public class GlideCircleTransform extends BitmapTransformation {

    private static final String ID = "com.prilaren.instories.widget.GlideCircleTransform";

    public GlideCircleTransform(Context context) {
        super();
    }

    private static Bitmap circleCrop(BitmapPool pool, Bitmap source) {
        if (source == null) return null;
        int size = Math.min(source.getWidth(), source.getHeight());
        // For example, a 400x300 source gives size 300, x 50 and y 0, so 50 pixels are cut from
        // each side.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        // A radius of half the side makes the circle touch all four edges of the square result.
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        return result;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return circleCrop(pool, toTransform);
    }

    @Override
    public boolean equals(Object o) {
        // equals, hashCode and the disk key all rest on the one ID, so Glide's caching sees every
        // instance as the same transformation.
        return o instanceof GlideCircleTransform;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(CHARSET));
    }
}
