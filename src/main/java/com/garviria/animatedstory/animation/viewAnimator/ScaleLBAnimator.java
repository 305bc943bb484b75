/*
 * Reuses ScaleAnimator's scaling, but moves the pivot to the left-bottom corner before each update
 * and back to the centre in resetInitial.
 */
package com.garviria.animatedstory.animation.viewAnimator;

import android.view.View;

import com.garviria.animatedstory.animation.entity.AnimationProperty;

/**
 * Scale animation anchored at the view's left-bottom corner instead of its centre.
 */
public class ScaleLBAnimator extends ScaleAnimator {

    public ScaleLBAnimator(View view, AnimationProperty animationProperty, long currentTime, float scale) {
        super(view, animationProperty, currentTime, scale);
    }

    @Override
    protected void onUpdate() {
        // Set on each update so the pivot follows the view's current height.
        view.setPivotX(0);
        view.setPivotY(view.getHeight());
        super.onUpdate();
    }

    @Override
    public void resetInitial() {
        super.resetInitial();
        // Leaves a centred pivot, whatever pivot the view had before the animation.
        view.setPivotX(view.getWidth() / 2f);
        view.setPivotY(view.getHeight() / 2f);
    }
}
