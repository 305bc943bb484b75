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
 * Grows the text from nothing to full size between 400000 and 1250000 µs of play time with a
 * slight overshoot, anchored at its left edge.
 */
public class TemplateTextAnimationView37_2 extends ViewAnimator {
    private static final float DELAY = 400000f;
    private static final float SCALE_TIME = 850000f;

    public TemplateTextAnimationView37_2(View view, long baseStartTime, float rate) {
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
        float w = view.getWidth();
        float h = view.getHeight();
        view.setPivotX(0);
        view.setPivotY(h / 2f);
        float st = playTime - DELAY;
        float s;
        if (st < 0) {
            s = 0f;
        } else if (st < SCALE_TIME) {
            s = easeTextForTemplate413(st / SCALE_TIME);
        } else {
            s = 1f;
        }
        view.setScaleX(s);
        view.setScaleY(s);
    }

    @Override
    public void resetInitial() {
        view.setScaleX(1);
        view.setScaleY(1);
        view.setPivotX(view.getWidth() / 2f);
        view.setPivotY(view.getHeight() / 2f);
    }
}
