/*
 * Builds an offset animation in three steps: the constructor parses both end points and records
 * the view's current translation as a base, onUpdate adds the eased offset times radio to that
 * base, and reset re-reads the base. resetInitial puts the base translation back.
 */
package com.garviria.animatedstory.animation.viewAnimator;

import android.view.View;

import com.garviria.animatedstory.animation.entity.AnimationProperty;

/**
 * Moves the view from fromValue to toValue, both strings shaped "{x,y}" giving an offset from the
 * view's own place in template units; radio turns them into pixels.
 */
public class PositionAnimator extends ViewAnimator {
    private float fromX;
    private float fromY;
    private float toX;
    private float toY;
    private float initialX;
    private float initialY;

    public PositionAnimator(View view, AnimationProperty animationProperty, long currentTime, float scale) {
        super(view, animationProperty, currentTime, scale);
        // Both values must be Strings; any other type fails this cast with ClassCastException.
        float[] from = parsePoint((String) animationProperty.fromValue);
        float[] to = parsePoint((String) animationProperty.toValue);
        fromX = from[0];
        fromY = from[1];
        toX = to[0];
        toY = to[1];
        initialX = view.getTranslationX();
        initialY = view.getTranslationY();
    }

    /**
     * Drops the first and last characters (the braces) and splits the rest on commas, so "{3, -2}"
     * gives {3.0, -2.0}; fewer than two parts or non-numeric text throws.
     */
    private static float[] parsePoint(String value) {
        String[] split = value.substring(1, value.length() - 1).split(",");
        return new float[]{Float.parseFloat(split[0].trim()), Float.parseFloat(split[1].trim())};
    }

    @Override
    protected void onUpdate() {
        float x;
        float y;
        // Outside the window the end points are held, so before startTime the view already sits at
        // the from offset.
        if (playTime < startTime) {
            x = fromX;
            y = fromY;
        } else if (playTime > endTime) {
            x = toX;
            y = toY;
        } else {
            float progress = (playTime - startTime) / (endTime - startTime);
            x = timingFunction(fromX, toX, progress);
            y = timingFunction(fromY, toY, progress);
        }
        // The offset is added to the recorded base rather than to zero, so any translation the
        // view had before is kept.
        view.setTranslationX(initialX + x * radio);
        view.setTranslationY(initialY + y * radio);
    }

    @Override
    public void reset() {
        super.reset();
        initialX = view.getTranslationX();
        initialY = view.getTranslationY();
    }

    @Override
    public void resetInitial() {
        view.setTranslationX(initialX);
        view.setTranslationY(initialY);
    }
}
