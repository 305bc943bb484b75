/*
 * Text animation identical to CustomTextAnimation13, built by passing the view, start time and
 * rate straight through.
 */
package com.garviria.animatedstory.animation.viewAnimator;

import android.view.View;

public class TemplateTextAnimationView272_2 extends CustomTextAnimation13 {
    public TemplateTextAnimationView272_2(View view, long baseStartTime, float rate) {
        super(view, baseStartTime, rate);
    }
}
