package com.welmerel.hgy.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;

/**
 * Draws another drawable with a hole: nothing is drawn inside the source path, so what lies
 * behind shows through (for example a dimmed overlay with a circle cut over a target).
 */
public class MaskDrawable extends Drawable {

    private final Drawable drawable;
    private Path srcPath;

    public MaskDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    /** The area left undrawn, in the drawable's coordinates; null draws the whole drawable. */
    public void setSrcPath(Path srcPath) {
        this.srcPath = srcPath;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        int save = canvas.save();
        if (srcPath != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                canvas.clipOutPath(srcPath);
            } else {
                canvas.clipPath(srcPath, android.graphics.Region.Op.DIFFERENCE);
            }
        }
        drawable.draw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        drawable.setBounds(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
