package com.garviria.animatedstory.animation.viewAnimator;

import android.view.View;

/**
 * Grows the text from nothing to full size between 200000 and 900000 µs of play time with a
 * slight overshoot, anchored at its centre.
 */
public class TemplateTextAnimationView294_1 extends TemplateTextAnimationView132_2 {
    public TemplateTextAnimationView294_1(View view, long baseStartTime, float rate) {
        super(view, baseStartTime, rate, 200000f, 700000f);
    }
}
