/*
 * Fades the whole view between two alpha values: the start alpha before the start time, the end
 * alpha after the end time, and the inherited timingFunction's value in between.
 */
package com.garviria.animatedstory.animation.viewAnimator;

import android.view.View;

import com.garviria.animatedstory.animation.entity.AnimationProperty;
import com.garviria.animatedstory.view.OKStickerView;
import com.garviria.animatedstory.view.TextStickView;

public class OpacityAnimator extends ViewAnimator {

    private float fromAlpha;
    private float toAlpha;

    public OpacityAnimator(View view, AnimationProperty animationProperty, long currentTime, float scale) {
        super(view, animationProperty, currentTime, scale);
        // Both values must be Doubles, or the cast throws ClassCastException.
        fromAlpha = ((Double) animationProperty.fromValue).floatValue();
        toAlpha = ((Double) animationProperty.toValue).floatValue();

        if (view instanceof OKStickerView){
            textStickView = ((OKStickerView) view).getContentView();
        }
        else if (view instanceof TextStickView){
            textStickView = (TextStickView) view;
        }
        // A null custom draw replaces any draw another animator set earlier on this text view.
        if (this.textStickView != null){
            this.textStickView.setCustomeTextDraw(null);
        }
    }

    @Override
    protected void onUpdate() {
        if (playTime < startTime) {
            view.setAlpha(fromAlpha);
        }else if (playTime > endTime){
            view.setAlpha(toAlpha);
        }else {
            float progress = (playTime - startTime) / (endTime - startTime);
            float alpha = timingFunction(fromAlpha, toAlpha, progress);
            view.setAlpha(alpha);
        }
    }

    @Override
    public void resetInitial() {
        // Rest alpha is always 1, whatever fromAlpha is.
        view.setAlpha(1f);
    }
}
