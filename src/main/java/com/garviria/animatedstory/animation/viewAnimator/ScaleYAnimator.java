/*
 * Writes scaleY from a time window: before startTime the from value, after endTime the to value,
 * and in between the timingFunction blend. The constructor and reset both capture the current
 * scaleY so that resetInitial can restore it.
 */
package com.garviria.animatedstory.animation.viewAnimator;

import android.view.View;

import com.garviria.animatedstory.animation.entity.AnimationProperty;

/**
 * Scales the view vertically only, from fromValue to toValue between startTime and endTime.
 */
public class ScaleYAnimator extends ViewAnimator {
    private float fromScale;
    private float toScale;
    private float initialScale;

    public ScaleYAnimator(View view, AnimationProperty animationProperty, long currentTime, float scale) {
        super(view, animationProperty, currentTime, scale);
        // fromValue and toValue must be Doubles; a String or an Integer fails this cast.
        fromScale = ((Double) animationProperty.fromValue).floatValue();
        toScale = ((Double) animationProperty.toValue).floatValue();
        initialScale = view.getScaleY();
    }

    @Override
    protected void onUpdate() {
        if (playTime < startTime) {
            view.setScaleY(fromScale);
        } else if (playTime > endTime) {
            view.setScaleY(toScale);
        } else {
            float progress = (playTime - startTime) / (endTime - startTime);
            view.setScaleY(timingFunction(fromScale, toScale, progress));
        }
    }

    @Override
    public void reset() {
        super.reset();
        // Re-read after the base reset, so resetInitial restores the scale held at the last reset
        // rather than the one at construction.
        initialScale = view.getScaleY();
    }

    @Override
    public void resetInitial() {
        view.setScaleY(initialScale);
    }
}
