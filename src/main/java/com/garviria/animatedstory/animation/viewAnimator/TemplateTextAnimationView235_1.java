package com.garviria.animatedstory.animation.viewAnimator;

import android.view.View;

/**
 * Reveals the text from top to bottom: a DST_OUT mask over the text layer shrinks away between
 * 500000 and 1499999 µs of play time (eased out), after which the text shows whole.
 */
public class TemplateTextAnimationView235_1 extends CustomTextAnimation11 {
    public TemplateTextAnimationView235_1(View view, long baseStartTime, float rate) {
        super(view, baseStartTime, rate, 500000f, 999999f);
    }
}
