/*
 * Page transformer for a ViewPager that turns each page about its vertical axis by 60 degrees per
 * unit of offset. A page to the right of centre pivots on its left edge, and a page to the left
 * pivots on its right edge.
 */
package com.prilaren.instories.acitivity.adapter;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class Custom3DAdapter implements ViewPager.PageTransformer {


    private void rotateFromRightEdge(View page, float position) {
        page.setPivotX(page.getWidth());
        // Pivoting at half the measured height keeps the turn vertically centred.
        page.setPivotY(page.getMeasuredHeight() * 0.50f);
        page.setRotationY(position * 60);

    }

    private void rotateFromLeftEdge(View page, float position) {
        page.setPivotX(0);
        page.setPivotY(page.getMeasuredHeight() * 0.5f);
        page.setRotationY(position * 60);
    }

    @Override
    public void transformPage(View page, float position) {
        // A page at exactly 0 is reset to no rotation; a page beyond ±1 is not changed. For example, position 0.5 gives 30°.
        if (position > 0 && position <= 1) {
            rotateFromLeftEdge(page, position);
        }else if (position < 0 && position >= -1) {
            rotateFromRightEdge(page, position);
        } else if (position == 0) {
            page.setRotationY(0);
        }
    }
}
