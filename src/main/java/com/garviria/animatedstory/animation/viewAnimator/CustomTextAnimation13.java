package com.garviria.animatedstory.animation.viewAnimator;

import android.view.View;

/**
 * Fades the text in between 250000 and 1050000 µs of play time, blinking 2 times before it stays.
 */
public class CustomTextAnimation13 extends CustomTextAnimation6 {
    public CustomTextAnimation13(View view, long baseStartTime, float rate) {
        super(view, baseStartTime, rate, 250000f, 800000f, 2);
    }
}
