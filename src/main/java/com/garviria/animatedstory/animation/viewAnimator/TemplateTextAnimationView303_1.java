package com.garviria.animatedstory.animation.viewAnimator;

import android.view.View;

/**
 * Reveals the text from left to right: a DST_OUT mask over the text layer shrinks away between
 * 250000 and 1249999 µs of play time (eased out), after which the text shows whole.
 */
public class TemplateTextAnimationView303_1 extends TemplateTextAnimationView112_3 {
    public TemplateTextAnimationView303_1(View view, long baseStartTime, float rate) {
        super(view, baseStartTime, rate, 250000f, 999999f);
    }
}
