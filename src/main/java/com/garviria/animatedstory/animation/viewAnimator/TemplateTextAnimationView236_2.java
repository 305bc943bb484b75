package com.garviria.animatedstory.animation.viewAnimator;

import android.view.View;

/**
 * Slides the text in from the top inside its own box (clipped to it) between 400000 and
 * 1400000 µs of play time.
 */
public class TemplateTextAnimationView236_2 extends CustomTextAnimation9 {
    public TemplateTextAnimationView236_2(View view, long baseStartTime, float rate) {
        super(view, baseStartTime, rate, 400000f, 1000000f);
    }
}
