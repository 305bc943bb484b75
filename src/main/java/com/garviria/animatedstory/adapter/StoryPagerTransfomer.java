/*
 * Shrinks ViewPager pages to no less than 0.9 of their size as they move up to one page away from
 * the centre, pivoting each on the edge facing the centre.
 */
package com.garviria.animatedstory.adapter;

import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.viewpager.widget.ViewPager;

/**
 * 视图滑动效果
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class StoryPagerTransfomer implements ViewPager.PageTransformer {

    private static final String TAG = "StoryPagerTransfomer";

    @Override
    public void transformPage(@NonNull View page, float position) {
        String msg = "transformPage: " + position;
        if (position > 0 && position <= 1) {
            applyPositiveOffset(page, position);
        } else if (position < 0 && position >= -1) {
            applyNegativeOffset(page, position);
        }

        // A page at position 0 gets a right-edge pivot, which has no effect because its scale is
        // 1.
        page.setPivotX(position > 0 ? 0 : page.getWidth());
        page.setPivotY(page.getHeight() / 2);
        try {
            // Scale is 1 - |position| floored at 0.9: position -0.04 gives 0.96, and any
            // |position| of 0.1 or more gives 0.9.
            page.setScaleY(1 - Math.abs(position) < 0.9 ? 0.9f : (1 - Math.abs(position)));
            page.setScaleX(1 - Math.abs(position) < 0.9 ? 0.9f : (1 - Math.abs(position)));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void applyPositiveOffset(View page, float positiveOffset) {
    }


    private void applyNegativeOffset(View page, float negativeOffset) {
    }

}
