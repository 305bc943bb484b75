/*
 * Scales the outer view, not the inner text view, from 0 to 1 around its bottom-centre point.
 * textStickView is used only as a guard, so onUpdate does nothing unless a text view was found.
 * resetInitial restores scale 1 and a centred pivot.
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
 * Grows the text from nothing to full size between 0 and 700000 µs of play time with a
 * slight overshoot, anchored at its bottom edge.
 */
public class CustomTextAnimation7 extends ViewAnimator {
    private final float delay;
    private final float scaleTime;

    public CustomTextAnimation7(View view, long baseStartTime, float rate) {
        this(view, baseStartTime, rate, 0f, 700000f);
    }

    protected CustomTextAnimation7(View view, long baseStartTime, float rate, float delay, float scaleTime) {
        super(view, null, baseStartTime, rate);
        this.delay = delay;
        this.scaleTime = scaleTime;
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
        // The outer view is scaled here, so a sticker's frame scales together with its text.
        float w = view.getWidth();
        float h = view.getHeight();
        // The pivot is set on every update, so it follows any change in the view's size.
        view.setPivotX(w / 2f);
        view.setPivotY(h);
        float st = playTime - delay;
        float s;
        if (st < 0) {
            s = 0f;
        } else if (st < scaleTime) {
            // The easing receives the elapsed fraction; for example, with st at 350000 and the
            // default scaleTime of 700000 it receives 0.5.
            s = easeTextForTemplate413(st / scaleTime);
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
        // Puts the pivot back to the centre, undoing the bottom anchor used during the animation.
        view.setPivotX(view.getWidth() / 2f);
        view.setPivotY(view.getHeight() / 2f);
    }
}
