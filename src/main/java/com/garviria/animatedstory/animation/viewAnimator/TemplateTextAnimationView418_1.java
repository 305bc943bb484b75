/*
 * Fades a text sticker in and out three times in a row by driving its alpha from the animation
 * clock. The constructor finds the TextStickView from either a sticker wrapper or the text view
 * itself. onUpdate maps elapsed time onto a repeating rise-and-fall through calculateAlpha, and
 * resetInitial restores full opacity.
 */
package com.garviria.animatedstory.animation.viewAnimator;

import android.view.View;

import com.garviria.animatedstory.view.OKStickerView;
import com.garviria.animatedstory.view.TextBgView;
import com.garviria.animatedstory.view.TextStickView;

public class TemplateTextAnimationView418_1 extends ViewAnimator {
    private static final String TAG = "TemplateTextAnimationVi";

    private static final float ALPHA_TIMES = 3f;
    private static final float ALPHA_TIME = 1600000f;

    private TextBgView textBgView;

    /**
     * The view must be an OKStickerView or a TextStickView, because textStickView is dereferenced
     * right after the type checks to fetch the background view.
     */
    public TemplateTextAnimationView418_1(View view, long baseStartTime, float rate) {
        super(view, null, baseStartTime, rate);

        if (view instanceof OKStickerView) {
            textStickView = ((OKStickerView) view).getContentView();
        } else if (view instanceof TextStickView) {
            textStickView = ((TextStickView) view);
        }
        textBgView = textStickView.getTextBgView();
    }

    // Alpha rises from 0 to 1 and falls back in each of the ALPHA_TIMES cycles
    private float calculateAlpha(float progress) {
        // Repeated subtraction brings progress into one cycle of length 1/3, and the scaling below
        // stretches it to 0..1. For example, 0.4 becomes about 0.067 and then 0.2; an exact 1/3 is
        // left as is and scales to 1.
        while (progress > 1f / ALPHA_TIMES) {
            progress = progress - 1f / ALPHA_TIMES;
        }

        progress *= ALPHA_TIMES;

        float result;
        // The argument passed to mix climbs from 0 to 0.5 and back to 0 over one cycle, so a
        // cycle's midpoint is its peak.
        if (progress < 0.5f) {
            result = mix(0f, 2, progress);
        } else {
            result = mix(0f, 2, 1 - progress);
        }
        return result;
    }

    @Override
    protected void onUpdate() {
        if (textStickView == null) {
            return;
        }

        // The whole fade lasts ALPHA_TIMES × ALPHA_TIME = 4,800,000 clock units; st = 2,400,000
        // gives progress 0.5, which reduces to a cycle midpoint. A negative st leaves alpha
        // unchanged.
        float st = playTime - startTime;
        if (st >= 0 && st < ALPHA_TIME * ALPHA_TIMES) {
            float progress = st / (ALPHA_TIME * ALPHA_TIMES);
            String message = "onUpdate:2222 " + progress;
            float alpha = calculateAlpha(progress);
            textStickView.setAlpha(alpha);
        } else if (st > ALPHA_TIME * ALPHA_TIMES) {
            textStickView.setAlpha(0f);
        }
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public void resetInitial() {
        textStickView.setAlpha(1.0f);
    }

}
