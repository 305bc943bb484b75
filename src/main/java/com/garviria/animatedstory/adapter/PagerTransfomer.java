/*
 * Gives ViewPager pages a swipe effect: each page rises in Z as it nears the centre and shrinks,
 * to no less than 0.9, toward either side.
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
public class PagerTransfomer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(@NonNull View page, float position) {
        if (position > 0 && position <= 1) {
            // Z falls linearly from 70 at the centre to 0 one page away: position 0.5 gives 0.5 *
            // -70 + 70 = 35, and the negative side mirrors it; pages beyond ±1 keep their last Z.
            applyPositiveOffsetZ(page, position);
        } else if (position < 0 && position >= -1) {
            applyNegativeOffsetZ(page, position);
        } else if (position == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                page.setTranslationZ(70);
            }
        }

        page.setPivotX(position > 0 ? 0 : page.getWidth());
        page.setPivotY(page.getHeight() / 2);
        try {
            // Scale is 1 - |position| clamped below at 0.9, so 0.05 gives 0.95 and 0.5 gives 0.9.
            page.setScaleY(1 - Math.abs(position) < 0.9 ? 0.9f : (1 - Math.abs(position)));
            page.setScaleX(1 - Math.abs(position) < 0.9 ? 0.9f : (1 - Math.abs(position)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyPositiveOffsetZ(View page, float positiveOffset) {
        page.setTranslationZ(positiveOffset * -70 + 70);
    }


    private void applyNegativeOffsetZ(View page, float negativeOffset) {
        page.setTranslationZ(negativeOffset * 70 + 70);
    }

}
