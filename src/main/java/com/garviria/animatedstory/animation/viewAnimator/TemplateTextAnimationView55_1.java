/*
 * Text animation identical to TemplateTextAnimationView234_2, with the view, start time and rate
 * passed straight through.
 */
package com.garviria.animatedstory.animation.viewAnimator;

import android.view.View;

public class TemplateTextAnimationView55_1 extends TemplateTextAnimationView234_2 {
    public TemplateTextAnimationView55_1(View view, long baseStartTime, float rate) {
        super(view, baseStartTime, rate);
    }
}
