package com.garviria.animatedstory.animation.viewAnimator;

import android.view.View;

/**
 * Grows the text from nothing to full size between 400000 and 1250000 µs of play time with a
 * slight overshoot, anchored at its left edge.
 */
public class TemplateTextAnimationView37_2 extends TemplateTextAnimationView233_5 {
    public TemplateTextAnimationView37_2(View view, long baseStartTime, float rate) {
        super(view, baseStartTime, rate, 400000f, 850000f);
    }
}
