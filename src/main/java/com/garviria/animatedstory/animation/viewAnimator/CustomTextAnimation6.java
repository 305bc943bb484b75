/*
 * Sets the text view's alpha from playTime: it is hidden before delay, fades or blinks during
 * fadeTime, and is opaque after that. Subclasses supply delay, fadeTime and blinks through the
 * protected constructor; CustomTextAnimation13 uses two blinks. resetInitial makes the text fully
 * visible again.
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
 * Fades the text in between 0 and 600000 µs of play time.
 */
public class CustomTextAnimation6 extends ViewAnimator {
    private final float delay;
    private final float fadeTime;
    private final int blinks;

    public CustomTextAnimation6(View view, long baseStartTime, float rate) {
        this(view, baseStartTime, rate, 0f, 600000f, 0);
    }

    /**
     * blinks of 0 gives a plain eased fade, and a positive count gives linear rise-and-fall cycles
     * instead.
     */
    protected CustomTextAnimation6(View view, long baseStartTime, float rate, float delay, float fadeTime, int blinks) {
        super(view, null, baseStartTime, rate);
        this.delay = delay;
        this.fadeTime = fadeTime;
        this.blinks = blinks;
        if (view instanceof OKStickerView) {
            textStickView = ((OKStickerView) view).getContentView();
        } else if (view instanceof TextStickView) {
            textStickView = (TextStickView) view;
        }
    }

    @Override
    protected void onUpdate() {
        if (textStickView == null) {
            return;
        }
        float st = playTime - delay;
        float alpha;
        if (st < 0) {
            alpha = 0f;
        } else if (st < fadeTime) {
            float progress = st / fadeTime;
            if (blinks > 0) {
                // each blink is one rise and fall, the last rise stays
                float cycle = progress * (blinks + 0.5f);
                float inCycle = cycle - (int) cycle;
                // Each cycle rises over its first half and falls over its second. With blinks 2
                // and progress 0.3, cycle is 0.75 and inCycle is 0.75, so alpha is 0.5 and
                // falling; with progress 0.95, cycle is 2.375, so alpha is 0.75 and rising.
                alpha = inCycle < 0.5f ? inCycle * 2 : (cycle > blinks ? 1f : (1f - inCycle) * 2);
            } else {
                alpha = easeInOutSine(0f, 1f, progress);
            }
        } else {
            alpha = 1f;
        }
        // The alpha is applied to the text view, not to an enclosing OKStickerView.
        textStickView.setAlpha(alpha);
    }

    @Override
    public void resetInitial() {
        // Restores full opacity, whatever point the animation had reached.
        textStickView.setAlpha(1.0f);
    }
}
