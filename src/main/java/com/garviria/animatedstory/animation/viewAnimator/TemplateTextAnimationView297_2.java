/*
 * Text animation identical to TemplateTextAnimationView191_1, with the view, start time and rate
 * passed straight through.
 */
package com.garviria.animatedstory.animation.viewAnimator;

import android.view.View;

public class TemplateTextAnimationView297_2 extends TemplateTextAnimationView191_1 {
    public TemplateTextAnimationView297_2(View view, long baseStartTime, float rate) {
        super(view, baseStartTime, rate);
    }
}
