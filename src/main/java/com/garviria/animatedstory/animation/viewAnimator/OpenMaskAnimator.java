/*
 * Clips the view to a vertical strip centred on it, whose share of the width moves from fromOpen
 * to toOpen between startTime and endTime. Before startTime and after endTime the value is held at
 * the matching end, and resetInitial removes the clip.
 */
package com.garviria.animatedstory.animation.viewAnimator;

import android.graphics.Rect;
import android.view.View;

import com.garviria.animatedstory.animation.entity.AnimationProperty;

/**
 * Opens the view from its vertical centre line outwards: the shown part grows from fromValue to
 * toValue (fractions of the width, 0 hidden, 1 all shown).
 */
public class OpenMaskAnimator extends ViewAnimator {
    private float fromOpen;
    private float toOpen;
    private final Rect clip = new Rect();

    public OpenMaskAnimator(View view, AnimationProperty animationProperty, long currentTime, float scale) {
        super(view, animationProperty, currentTime, scale);
        // A missing value defaults to 0 for the start and 1 for the end; a value that is present
        // must be a Double, or the cast throws.
        fromOpen = animationProperty.fromValue == null ? 0f : ((Double) animationProperty.fromValue).floatValue();
        toOpen = animationProperty.toValue == null ? 1f : ((Double) animationProperty.toValue).floatValue();
    }

    @Override
    protected void onUpdate() {
        float open;
        if (playTime < startTime) {
            open = fromOpen;
        } else if (playTime > endTime) {
            open = toOpen;
        } else {
            float progress = (playTime - startTime) / (endTime - startTime);
            // timingFunction maps progress from 0 to 1 onto the range between fromOpen and toOpen.
            open = timingFunction(fromOpen, toOpen, progress);
        }
        int w = view.getWidth();
        // For example, with w 300 and open 0.5, half is 75, so the clip runs from x 75 to 225.
        int half = (int) (w * open / 2f);
        clip.set(w / 2 - half, 0, w / 2 + half, view.getHeight());
        view.setClipBounds(clip);
    }

    @Override
    public void resetInitial() {
        // Null clip bounds show the whole view again.
        view.setClipBounds(null);
    }
}
