/*
 * Passes its three arguments unchanged to CustomTextAnimation13, so all timing and drawing come
 * from that class.
 */
package com.garviria.animatedstory.animation.viewAnimator;

import android.view.View;

public class TemplateTextAnimationView233_4 extends CustomTextAnimation13 {
    public TemplateTextAnimationView233_4(View view, long baseStartTime, float rate) {
        super(view, baseStartTime, rate);
    }
}
