/*
 * Shrinks ViewPager pages as they move away from the center, down to 90% of full size.
 */
package com.prilaren.instories.acitivity.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public class EditViewTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.9f;

    @Override
    public void transformPage(@NonNull View page, float position) {
        if (position < -1 || position > 1) {
            page.setScaleX(MIN_SCALE);
            page.setScaleY(MIN_SCALE);
        } else {
            // Scale falls linearly only over the first tenth of an offset: position 0 gives 1.0,
            // 0.05 gives 0.95, and 0.5 is already clamped to 0.9.
            float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }

}
