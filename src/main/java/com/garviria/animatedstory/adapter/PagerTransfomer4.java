/*
 * Applies the same shrink-on-swipe scaling as the other transformers, but first corrects
 * ViewPager's position for the pager's horizontal padding so the page resting at the left padding
 * edge counts as position 0. Pages must be ArtStoryView instances, since transformPage casts them.
 */
package com.garviria.animatedstory.adapter;

import android.os.Build;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.viewpager.widget.ViewPager;

import com.garviria.animatedstory.view.ArtStoryView;

/**
 * 视图滑动效果
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class PagerTransfomer4 implements ViewPager.PageTransformer {

    private static final String TAG = "PagerTransfomer4";


    @Override
    public void transformPage(@NonNull View viewPage, float offset) {
        //获取当前ViewPager
        ViewParent tempParent = viewPage.getParent();
        // Pages not attached to a parent, or whose parent is not a ViewPager, are left untouched.
        if (tempParent == null) {
            return;
        }
        if (tempParent instanceof ViewPager) {
            ViewPager viewPager = (ViewPager) tempParent;
            //获取ViewPager的paddingLeft和paddingRight
            int paddingLeft = viewPager.getPaddingLeft();
            int paddingRight = viewPager.getPaddingRight();
            //获取ViewPager的宽度
            int width = viewPager.getMeasuredWidth();
            //减去padding区域等到实际宽度
            width = width - paddingLeft - paddingRight;
            //获取滑动的位置
            int scrollX = viewPager.getScrollX();
            //获取当前位置
            int currentX = (int) (offset * width + scrollX);
            //获取所占位置
            currentX -= paddingLeft;
            // Converting the offset back to pixels, removing paddingLeft and dividing again shifts
            // it by paddingLeft / width; e.g. measured width 1000 with 100 padding each side gives
            // width 800, so offset 0.5 at scrollX 0 becomes (400 - 100) / 800 = 0.375.
            offset = (currentX - scrollX) / (float) width;

            if (offset > 0 && offset <= 1) {
                applyPositiveOffset(viewPage, offset);
            } else if (offset < 0 && offset >= -1) {
                applyNegativeOffset(viewPage, offset);
            } else if (offset == 0) {
                ArtStoryView storyView = (ArtStoryView) viewPage;
            }
            // This cast throws ClassCastException for any page that is not an ArtStoryView.
            String msg = "transformPage: " + offset + "  " + ((ArtStoryView) viewPage).getGroupId();
            viewPage.setPivotX(offset > 0 ? 0 : viewPage.getWidth());
            viewPage.setPivotY(viewPage.getHeight() / 2);
            try {
                viewPage.setScaleY(1 - Math.abs(offset) < 0.9 ? 0.9f : (1 - Math.abs(offset)));
                viewPage.setScaleX(1 - Math.abs(offset) < 0.9 ? 0.9f : (1 - Math.abs(offset)));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void applyPositiveOffset(View page, float positiveOffset) {
        ArtStoryView storyView = (ArtStoryView) page;
    }


    private void applyNegativeOffset(View page, float negativeOffset) {
        ArtStoryView storyView = (ArtStoryView) page;
    }

}
