/*
 * Animates a text sticker's background box and its text together in three timed phases. First the
 * box grows from nothing, then it holds, then both slide into place: the box from half the width
 * to the right and the text from a full width to the left. A custom draw installed on the
 * TextStickView shifts the text by transformX inside a layer of the view's size. onUpdate sets
 * that offset plus the box's scale and translation, then invalidates the view.
 */
package com.garviria.animatedstory.animation.viewAnimator;

import android.graphics.Canvas;
import android.view.View;

import com.garviria.animatedstory.view.OKStickerView;
import com.garviria.animatedstory.view.TextBgView;
import com.garviria.animatedstory.view.TextStickView;

/**
 *
 * 用于实现bg框的动画,挂在textstick上
 */
public class CustomTextAnimation19 extends ViewAnimator {

    /**
     * Background translation at rest; every offset is added to it, and resetInitial restores it.
     */
    private float initalBgX;
    /**
     * Horizontal shift applied to the text in the custom draw. At -width the text lies wholly
     * outside the layer bounds and is not shown.
     */
    private float transformX;
    private TextBgView textBgView;
    private TextStickView textStickView;

    public CustomTextAnimation19(View view, long currentTime, float scale) {
        super(view, null, currentTime, scale);
        if (view instanceof OKStickerView){
            textStickView = ((OKStickerView) view).getContentView();
        }
        else if (view instanceof TextStickView){
            textStickView = (TextStickView) view;
        }
        TextStickView.SimpleCustomeTextDraw textDraw = new TextStickView.SimpleCustomeTextDraw() {
            @Override
            public void onDraw(Canvas canvas, TextStickView textStickView) {
                textStickView.setOnSuperDraw(true);
                int save = canvas.saveLayer(0, 0,CustomTextAnimation19.this.textStickView.getWidth(), CustomTextAnimation19.this.textStickView.getHeight(), null);
                canvas.translate(transformX, 0);
                textStickView.draw(canvas);
                canvas.restoreToCount(save);
                textStickView.setOnSuperDraw(false);

            }
        };
        if (this.textStickView != null){
            this.textStickView.setCustomeTextDraw(textDraw);
        }
        textBgView = this.textStickView.getTextBgView();
        initalBgX = textBgView.getTranslationX();
        // Posted to the view's message queue, so the rest state is applied on the UI thread after
        // construction.
        this.textStickView.post(()->resetInitial());
    }

    @Override
    protected void onUpdate() {
        String a = "onDraw: " + playTime;
        // Phase one, below 166667: the scale rises linearly from 0 to 1, for example about 0.5 at
        // playTime 83333.
        if (playTime < 166667f) {
            float progress = linear(0f, 1f, playTime / 166667f);
            textBgView.setScaleX(progress);
            textBgView.setScaleY(progress);
            transformX = -textStickView.getWidth();
            textBgView.setTranslationX(initalBgX + textStickView.getWidth() / 2);
        }
        else if (playTime <= 833333f) {
            textBgView.setScaleX(1f);
            textBgView.setScaleY(1f);
            transformX = -textStickView.getWidth();
            textBgView.setTranslationX(initalBgX + textStickView.getWidth()/2);
        }
        else if (playTime <= 2000000f) {
            // Phase three spans 1166667 from 833333 to 2000000. At playTime 1416667 progress is
            // 0.5, and both offsets ease toward 0 through the inherited easeOutSine. Past 2000000
            // no branch runs and the last values stay.
            float progress = (playTime - 833333f) / 1166667f;
            float bgPos = easeOutSine(textStickView.getWidth()/2, 0, progress);
            textBgView.setScaleX(1f);
            textBgView.setScaleY(1f);
            textBgView.setTranslationX(initalBgX + bgPos);
            transformX = easeOutSine(-textStickView.getWidth(), 0, progress);
        }
        textStickView.invalidate();
    }

    @Override
    public void reset() {
        super.reset();
        // Re-reads the rest position, so calling reset while the box is offset makes that offset
        // the new rest.
        initalBgX = textBgView.getTranslationX();
    }

    @Override
    public void resetInitial() {
        textBgView.setScaleX(1f);
        textBgView.setScaleY(1f);
        textBgView.setTranslationX(initalBgX);
        transformX = 0;
        textStickView.invalidate();
    }
}
