/*
 * A page transformer that turns ViewPager pages like the faces of a cube. Pages up to one page
 * width off centre rotate about the vertical axis by 60 degrees per unit of offset, hinged on the
 * edge facing the centre page. Positions beyond ±1, and exactly 0, keep the rotation they had
 * before.
 */
package com.garviria.animatedstory.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public class Custom3DAdapter implements ViewPager.PageTransformer {

    private void pivotRight(View page, float position) {
        // 1、pivotX改变x坐标系的旋转中心
        page.setPivotX(page.getWidth());
        // 2、pivotY改变y坐标系的旋转中心
        page.setPivotY(page.getMeasuredHeight() * 0.5f);
        // 3、改变rotationY,绕y轴旋转60
        page.setRotationY(position * 60);
    }

    private void pivotLeft(View page, float position) {
        page.setPivotX(0);
        page.setPivotY(page.getMeasuredHeight() * 0.5f);
        page.setRotationY(position * 60);
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        // Example: position 0.5 rotates the right-hand page 30 degrees around its left edge.
        if (position > 0 && position <= 1) {
            pivotLeft(page, position);
        } else if (position < 0 && position >= -1) {
            pivotRight(page, position);
        }
    }
}
