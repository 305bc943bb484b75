/*
 * Passes its three arguments unchanged to CustomTextAnimation10, so all timing and drawing come
 * from that class.
 */
package com.garviria.animatedstory.animation.viewAnimator;

import android.view.View;

public class TemplateTextAnimationView239_1 extends CustomTextAnimation10 {
    public TemplateTextAnimationView239_1(View view, long baseStartTime, float rate) {
        super(view, baseStartTime, rate);
    }
}
