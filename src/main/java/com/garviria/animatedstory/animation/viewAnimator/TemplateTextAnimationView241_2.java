/*
 * Text animation identical to CustomTextAnimation6, built by passing the view, start time and rate
 * straight through.
 */
package com.garviria.animatedstory.animation.viewAnimator;

import android.view.View;

public class TemplateTextAnimationView241_2 extends CustomTextAnimation6 {
    public TemplateTextAnimationView241_2(View view, long baseStartTime, float rate) {
        super(view, baseStartTime, rate);
    }
}
