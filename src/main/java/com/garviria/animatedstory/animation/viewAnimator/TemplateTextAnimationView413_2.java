/*
 * Grows the text view and its TextBgView with the same eased scale, anchored at the bottom-right
 * corner of the text. reset converts that corner into each view's own coordinates and uses the
 * results as pivots, so the two views stay aligned while they scale. onUpdate drives the scale
 * from playTime. resetInitial restores scale 1 with centred pivots.
 */
package com.garviria.animatedstory.animation.viewAnimator;

import android.graphics.PointF;
import android.view.View;

import com.garviria.animatedstory.view.OKStickerView;
import com.garviria.animatedstory.view.TextBgView;
import com.garviria.animatedstory.view.TextStickView;

import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.GuideHelper;

/**
 *  Scales the text and its background in around the bottom-right corner.
 */

public class TemplateTextAnimationView413_2 extends ViewAnimator {
    private TextBgView textBgView;

    private PointF point;
    private PointF point2;


    public TemplateTextAnimationView413_2(View view, long startTime, float baseTime) {
        super(view, null, startTime, baseTime);
        if (view instanceof OKStickerView) {
            TextStickView textStickView = ((OKStickerView) view).getContentView();
            this.textStickView = textStickView;
        } else if (view instanceof TextStickView) {
            textStickView = (TextStickView) view;
            this.textStickView = textStickView;
        }

        this.textBgView = this.textStickView.getTextBgView();

        point =  new PointF();
        point2 =  new PointF();

    }

    @Override
    protected void onUpdate() {
        if (this.textStickView == null) {
            return;
        }
        // Clamped progress over the first 1,125,000 of playTime; for example, 281,250 gives v =
        // 0.25, and anything past the end stays at 1.
        float v = playTime / 1_125_000f;
        v = Math.max(0.0f, Math.min(v, 1.0f));
        float scale = easeTextForTemplate413(v);
        String message = "onUpdate 413: " + v + " scale: " + scale;

        textBgView.setScaleX(scale);
        textBgView.setScaleY(scale);
        view.setScaleX(scale);
        view.setScaleY(scale);

    }

    @Override
    public void reset() {
        super.reset();
        // The corner (width, height) is duplicated because convertPoint overwrites its argument.
        // Each copy is mapped into a different target view.
        point.set(textStickView.getWidth(), this.textStickView.getHeight());
        point2.set(point);

        GuideHelper.convertPoint(point, textStickView, textBgView);
        GuideHelper.convertPoint(point2, textStickView, view);

        textBgView.setPivotX(point.x);
        textBgView.setPivotY(point.y);
        view.setPivotX(point2.x);
        view.setPivotY(point2.y);

    }

    @Override
    public void resetInitial() {
        view.setScaleX(1);
        view.setScaleY(1);
        // Puts the pivots back at each view's centre, undoing the corner pivots from reset.
        view.setPivotX(view.getWidth()/ 2f);
        view.setPivotY(view.getHeight()/ 2f);
        textBgView.setScaleX(1);
        textBgView.setScaleY(1);
        textBgView.setPivotX(textBgView.getWidth()/ 2f);
        textBgView.setPivotY(textBgView.getHeight()/ 2f);
    }

}
