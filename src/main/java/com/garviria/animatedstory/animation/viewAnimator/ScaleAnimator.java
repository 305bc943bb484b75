/*
 * Scales the view uniformly on both axes between two values: the start scale before the start
 * time, the end scale after the end time, and the inherited timingFunction's value between.
 */
package com.garviria.animatedstory.animation.viewAnimator;

import android.view.View;

import com.garviria.animatedstory.animation.entity.AnimationProperty;

public class ScaleAnimator extends ViewAnimator {
    protected float fromScale;
    protected float toScale;
    protected float initialScale;

    public ScaleAnimator(View view, AnimationProperty animationProperty, long currentTime, float scale) {
        super(view, animationProperty, currentTime, scale);
        // Values must be Doubles. Only scaleX is recorded as the rest scale, and resetInitial
        // applies it to both axes.
        fromScale = ((Double) animationProperty.fromValue).floatValue();
        toScale = ((Double) animationProperty.toValue).floatValue();
        initialScale = view.getScaleX();
    }

    @Override
    protected void onUpdate() {
        if (playTime < startTime) {
            view.setScaleX(fromScale);
            view.setScaleY(fromScale);
        }else if (playTime > endTime){
            view.setScaleX(toScale);
            view.setScaleY(toScale);
        }else {
            float progress = (playTime - startTime) / (endTime - startTime);
            float scale = timingFunction(fromScale, toScale, progress);
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }

    @Override
    public void reset() {
        super.reset();
        // Re-reads the rest scale, so reset during a scaled frame makes that scale the new rest.
        initialScale = view.getScaleX();
    }

    @Override
    public void resetInitial() {
        view.setScaleX(initialScale);
        view.setScaleY(initialScale);
    }
}
