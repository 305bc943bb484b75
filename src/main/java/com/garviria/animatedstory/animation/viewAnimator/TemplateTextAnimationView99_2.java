package com.garviria.animatedstory.animation.viewAnimator;

import android.view.View;

/**
 * Reveals the text from right to left: a DST_OUT mask over the text layer shrinks away between
 * 500000 and 1333333 µs of play time (eased out), after which the text shows whole.
 */
public class TemplateTextAnimationView99_2 extends TemplateTextAnimationView233_2 {
    public TemplateTextAnimationView99_2(View view, long baseStartTime, float rate) {
        super(view, baseStartTime, rate, 500000f, 833333f);
    }
}
