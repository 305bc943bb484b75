package com.garviria.animatedstory.animation.viewAnimator;

import android.view.View;

/**
 * Fades the text in between 500000 and 1500000 µs of play time, blinking 3 times before it stays.
 */
public class TemplateTextAnimationView235_3 extends CustomTextAnimation6 {
    public TemplateTextAnimationView235_3(View view, long baseStartTime, float rate) {
        super(view, baseStartTime, rate, 500000f, 1000000f, 3);
    }
}
