package com.garviria.animatedstory.animation.viewAnimator;

import android.view.View;

/**
 * Grows the text from nothing to full size between 400000 and 1100000 µs of play time with a
 * slight overshoot, anchored at its bottom edge.
 */
public class TemplateTextAnimationView236_1 extends CustomTextAnimation7 {
    public TemplateTextAnimationView236_1(View view, long baseStartTime, float rate) {
        super(view, baseStartTime, rate, 400000f, 700000f);
    }
}
