/*
 * Wraps another drawable and draws it clipped to the largest circle centred in the bounds. It
 * renders the drawable into an offscreen layer, then erases everything outside the circle with a
 * CLEAR transfer mode. Alpha, colour filter and opacity are forwarded to the wrapped drawable.
 */
package com.welmerel.hgy.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CircleDrawable extends Drawable {

    Paint paint;
    PorterDuffXfermode xfermode;
    Path path;

    private Drawable innerDrawable;

    public CircleDrawable(Drawable innerDrawable) {
        this.innerDrawable = innerDrawable;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xffffffff);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

        path = new Path();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        innerDrawable.setBounds(getBounds());
        // The layer isolates the erase. CLEAR then wipes only the inner drawable's pixels, not
        // whatever the canvas already held beneath them.
        int id = canvas.saveLayer(
                0,
                0,
                getBounds().width(),
                getBounds().height(),
                paint, Canvas.ALL_SAVE_FLAG);

        innerDrawable.draw(canvas);
        paint.setXfermode(xfermode);

        float cx = getBounds().width() / 2f;
        float cy = getBounds().height() / 2f;
        // For 100x60 bounds, cx is 50, cy is 30 and radius is 30, so the circle touches top and
        // bottom and both side ends are cut away.
        float radius = Math.min(cx, cy);

        // clear everything outside the circle
        path.reset();
        path.addRect(0, 0, getBounds().width(), getBounds().height(), Path.Direction.CW);
        // The rectangle runs clockwise and the circle counter-clockwise, so under winding fill the
        // circle becomes a hole and the path covers only the area outside it.
        path.addCircle(cx, cy, radius, Path.Direction.CCW);

        canvas.drawPath(path, paint);
        // The mode must be removed because the same paint is passed to saveLayer on the next draw.
        paint.setXfermode(null);
        // Restoring composites the clipped layer back onto the canvas.
        canvas.restoreToCount(id);
    }

    @Override
    public void setAlpha(int alpha) {
        innerDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        innerDrawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return innerDrawable.getOpacity();
    }


}
