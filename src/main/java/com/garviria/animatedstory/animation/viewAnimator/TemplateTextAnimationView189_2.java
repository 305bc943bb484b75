/*
 * Shifts the drawn text inside its TextStickView by translating the canvas in a custom draw hook.
 * onUpdate only recomputes transformX from eased progress and invalidates, and the hook reads the
 * field on the next draw. The offscreen layer is bounded to the view's size, so text shifted past
 * the left edge is cut off. resetInitial zeroes the shift so the text draws in place.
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
 * Slides the text in from the left inside its own box (clipped to it) between 0 and
 * 800000 µs of play time.
 */
public class TemplateTextAnimationView189_2 extends ViewAnimator {
    private final float delay;
    private final float slideTime;

    /**
     * Canvas offsets written by onUpdate and resetInitial and read by the draw hook; transformY is
     * always 0 in this class.
     */
    private float transformX;
    private float transformY;

    public TemplateTextAnimationView189_2(View view, long baseStartTime, float rate) {
        this(view, baseStartTime, rate, 0f, 800000f);
    }

    protected TemplateTextAnimationView189_2(View view, long baseStartTime, float rate, float delay, float slideTime) {
        super(view, null, baseStartTime, rate);
        this.delay = delay;
        this.slideTime = slideTime;
        if (view instanceof OKStickerView) {
            textStickView = ((OKStickerView) view).getContentView();
        } else if (view instanceof TextStickView) {
            textStickView = (TextStickView) view;
        }

        textStickView.setCustomeTextDraw(new TextStickView.SimpleCustomeTextDraw() {
            @Override
            public void onDraw(Canvas canvas, TextStickView textStickView) {
                textStickView.setOnSuperDraw(true);
                // The layer bounds stay fixed at the view's box while the content moves, and this
                // is what clips the sliding text.
                int save = canvas.saveLayer(0, 0, textStickView.getWidth(), textStickView.getHeight(), null);
                // Translating after saveLayer moves only the text, not the layer.
                canvas.translate(transformX, transformY);
                textStickView.draw(canvas);
                canvas.restoreToCount(save);
                textStickView.setOnSuperDraw(false);
            }
        });
    }

    @Override
    protected void onUpdate() {
        if (textStickView == null) {
            return;
        }
        float w = textStickView.getWidth();
        float h = textStickView.getHeight();
        float st = playTime - delay;
        float p;
        if (st < 0) {
            // Progress 0 puts the text a full width to the left, entirely outside the layer, so
            // nothing shows.
            p = 0f;
        } else if (st < slideTime) {
            p = easeOutCubic(0f, 1f, st / slideTime);
        } else {
            p = 1f;
        }
        // For example, w = 300 and p = 0.25 puts the text 225 px left of its place; p = 1 gives 0,
        // the text's normal position.
        transformX = -w * (1f - p);
        transformY = 0;
        textStickView.invalidate();
    }

    @Override
    public void resetInitial() {
        transformX = 0;
        transformY = 0;
        textStickView.invalidate();
    }
}
