/*
 * Scales ViewPager pages so the centred page is drawn at full size and its neighbours shrink
 * linearly to 90% as they move one page width away.
 */
package com.garviria.animatedstory.adapter;

import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.viewpager.widget.ViewPager;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class CardPageTransformer implements ViewPager.PageTransformer {

    private void translateForward(View page, float position) {
        page.setTranslationZ(position * 70 + 70);
    }

    private void translateBackward(View page, float position) {
        page.setTranslationZ(position * -70 + 70);
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        // Positions beyond one page either way are clamped, so far-off pages keep the minimum
        // scale.
        if (position < -1) {
            position = -1;
        } else if (position > 1) {
            position = 1;
        }
        // tempScale is 1 minus the distance from centre, so position -0.5 gives 0.5 and a scale of
        // 0.9 + 0.5 * 0.1 = 0.95.
        float tempScale = position < 0 ? 1 + position : 1 - position;
        float slope = (1 - 0.9f) / 1;
        float scaleValue = 0.9f + tempScale * slope;
        page.setScaleX(scaleValue);
        page.setScaleY(scaleValue);
        // Below KitKat the parent is asked to lay out again after the scale change.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            page.getParent().requestLayout();
        }
    }
}
