/*
 * Draws a filled banner behind the text through a custom draw callback, with the text drawn over
 * it in the same layer. The banner is a rectangle ending in a right-pointing tip 20 * scale pixels
 * long, clipped to the left fraction grow of the view's width. onUpdate advances grow with play
 * time and invalidates, and the callback picks the value up on the next draw. setColor changes
 * only the banner paint, not the text colour.
 */
package com.garviria.animatedstory.animation.viewAnimator;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;

import com.garviria.animatedstory.view.OKStickerView;
import com.garviria.animatedstory.view.TextStickView;

/**
 * Draws an arrow-tipped banner pointing right behind the text, in the colour given by setColor (black by default), and grows it from the left
 * over the first 500000 µs of play time; the text is drawn on top.
 */
public class TemplateTextAnimationView249_5 extends ViewAnimator {
    private static final float GROW_TIME = 500000f;
    private int defaultColor = Color.BLACK;
    private int color;
    private Paint paint;
    private Path path;
    /**
     * Fraction of the width the banner shows. It starts at 1, so the banner is whole before any
     * update and after reset.
     */
    private float grow = 1f;

    public TemplateTextAnimationView249_5(View view, long currentTime, float scale) {
        super(view, null, currentTime, scale);
        if (view instanceof OKStickerView) {
            textStickView = ((OKStickerView) view).getContentView();
        } else if (view instanceof TextStickView) {
            textStickView = (TextStickView) view;
        }
        path = new Path();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        color = defaultColor;
        paint.setColor(color);
        TextStickView.SimpleCustomeTextDraw textDraw = new TextStickView.SimpleCustomeTextDraw() {
            @Override
            public void onDraw(Canvas canvas, TextStickView textStickView) {
                textStickView.setOnSuperDraw(true);
                // Sizes come from the animator's own textStickView, which is the view the callback
                // is registered on.
                TextStickView target = TemplateTextAnimationView249_5.this.textStickView;
                int save = canvas.saveLayer(0, 0, target.getWidth(), target.getHeight(), null);
                path.reset();
                path.moveTo(0, 0);
                // Example: width 300 and scale 2 put the tip's base at x 260 and its point at
                // (300, h / 2).
                path.lineTo(target.getWidth() - 20f * scale, 0);
                path.lineTo(target.getWidth(), target.getHeight() / 2f);
                path.lineTo(target.getWidth() - 20f * scale, target.getHeight());
                path.lineTo(0, target.getHeight());
                path.close();
                // The clip is saved and restored on its own, so the text drawn next is not cut off
                // by grow.
                int clip = canvas.save();
                canvas.clipRect(0, 0, target.getWidth() * grow, target.getHeight());
                canvas.drawPath(path, paint);
                canvas.restoreToCount(clip);
                textStickView.draw(canvas);
                canvas.restoreToCount(save);
                textStickView.setOnSuperDraw(false);
            }
        };
        // Without a text view the callback is not registered and no banner is drawn.
        if (this.textStickView != null) {
            this.textStickView.setCustomeTextDraw(textDraw);
            this.textStickView.invalidate();
        }
    }

    @Override
    protected void onUpdate() {
        // There is no delay: playTime 250000 feeds 0.5 to the easing, and from GROW_TIME on the
        // banner stays whole.
        grow = playTime < GROW_TIME ? easeOutCubic(0f, 1f, playTime / GROW_TIME) : 1f;
        textStickView.invalidate();
    }

    @Override
    public void resetInitial() {
        grow = 1f;
        if (textStickView != null) {
            textStickView.invalidate();
        }
    }

    @Override
    public void setColor(int color) {
        // 0, fully transparent black, falls back to the default black.
        this.color = color == 0 ? defaultColor : color;
        // The paint is shared with the draw callback, so the next invalidated draw uses the new
        // colour.
        paint.setColor(this.color);
        textStickView.invalidate();
    }
}
