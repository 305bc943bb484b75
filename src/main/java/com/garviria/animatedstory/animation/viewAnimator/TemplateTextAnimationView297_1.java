package com.garviria.animatedstory.animation.viewAnimator;

import android.view.View;

/**
 * Slides the text in from the left inside its own box (clipped to it) between 200000 and
 * 1100000 µs of play time.
 */
public class TemplateTextAnimationView297_1 extends TemplateTextAnimationView189_2 {
    public TemplateTextAnimationView297_1(View view, long baseStartTime, float rate) {
        super(view, baseStartTime, rate, 200000f, 900000f);
    }
}
