/*
 * Text animation identical to TemplateTextAnimationView235_3, with the view, start time and rate
 * passed straight through.
 */
package com.garviria.animatedstory.animation.viewAnimator;

import android.view.View;

public class TemplateTextAnimationView33_3 extends TemplateTextAnimationView235_3 {
    public TemplateTextAnimationView33_3(View view, long baseStartTime, float rate) {
        super(view, baseStartTime, rate);
    }
}
