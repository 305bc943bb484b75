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
 * Fades the text in between 500000 and 1500000 µs of play time, blinking 3 times before it stays.
 */
public class TemplateTextAnimationView33_3 extends ViewAnimator {
    private static final float DELAY = 500000f;
    private static final float FADE_TIME = 1000000f;
    private static final int BLINKS = 3;

    public TemplateTextAnimationView33_3(View view, long baseStartTime, float rate) {
        super(view, null, baseStartTime, rate);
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
        float st = playTime - DELAY;
        float alpha;
        if (st < 0) {
            alpha = 0f;
        } else if (st < FADE_TIME) {
            float progress = st / FADE_TIME;
            if (BLINKS > 0) {
                // each blink is one rise and fall, the last rise stays
                float cycle = progress * (BLINKS + 0.5f);
                float inCycle = cycle - (int) cycle;
                alpha = inCycle < 0.5f ? inCycle * 2 : (cycle > BLINKS ? 1f : (1f - inCycle) * 2);
            } else {
                alpha = easeInOutSine(0f, 1f, progress);
            }
        } else {
            alpha = 1f;
        }
        textStickView.setAlpha(alpha);
    }

    @Override
    public void resetInitial() {
        textStickView.setAlpha(1.0f);
    }
}
