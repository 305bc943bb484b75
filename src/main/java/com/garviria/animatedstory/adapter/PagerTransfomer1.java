/*
 * Shrinks ViewPager pages toward 0.9 of their size as they move off centre, pivoting right-side
 * pages on their left edge and the others on their right edge.
 */
package com.garviria.animatedstory.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public class PagerTransfomer1 implements ViewPager.PageTransformer {
    @Override
    public void transformPage(@NonNull View page, float position) {
        page.setPivotX(position > 0 ? 0 : page.getWidth());
        page.setPivotY(page.getHeight() / 2);
        page.setScaleY(1 - Math.abs(position) < 0.9 ? 0.9f : (1 - Math.abs(position)));
        page.setScaleX(1 - Math.abs(position) < 0.9 ? 0.9f : (1 - Math.abs(position)));
    }
}
