/*
 * Gives ViewPager pages depth and shrink as they move off-centre. Within [-1, 1], translationZ
 * falls linearly from 70 at the centre to 0 at either edge; pages further out keep their last Z.
 * Scale is 1 - |position| but never below 0.9, so a position of 0.05 gives 0.95 and 0.5 gives 0.9.
 * Pages to the right pivot on their left edge and all others on their right edge.
 */
package com.prilaren.instories.acitivity.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public class TemplateGroupPagerTransfomer implements ViewPager.PageTransformer {

    private void applyPositiveDepth(View view, float fraction) {
        float translationZ = fraction * -70.0F + 70.0F;
        view.setTranslationZ(translationZ);
    }

    private void applyNegativeDepth(View view, float fraction) {
        float translationZ = fraction * 70.0F + 70.0F;
        view.setTranslationZ(translationZ);
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        if (position > 0 && position <= 1) {
            // positive
            applyPositiveDepth(page,position);
        } else if (position < 0 && position >= -1) {
            // For a negative fraction, fraction * 70 + 70 mirrors the positive case: -0.5 gives
            // 35, the same as +0.5.
            applyNegativeDepth(page,position);
        } else if (position == 0) {
            page.setTranslationZ(70.0F);
        }

        page.setPivotX(position > 0 ? 0 : page.getWidth());
        page.setPivotY(page.getHeight() / 2);
        try {
            page.setScaleY((float) ((1.0f - Math.abs(position)) < 0.9 ? 0.9 : (1.0f - Math.abs(position))));
            page.setScaleX((float) ((1.0f - Math.abs(position)) < 0.9 ? 0.9 : (1.0f - Math.abs(position))));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
