/*
 * Animates a text sticker in timed phases measured from startTime, using an erasing mask on its
 * TextBgView. From 0 to 700,000, two DST_OUT rectangles drawn in the background's custom draw
 * erase its left and right parts. The rectangles shrink toward the edges, so the background opens
 * from the centre while the text stays invisible. From 700,000 to 1,500,000 the mask is cleared
 * and the text turns from 180 to 0 degrees while scaling from 2.3 to 1.3. calculateScale then
 * pulses the text three times up to 3,600,000, and after that the text is left at rest.
 */
package com.garviria.animatedstory.animation.viewAnimator;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;

import com.garviria.animatedstory.view.OKStickerView;
import com.garviria.animatedstory.view.TextBgView;
import com.garviria.animatedstory.view.TextStickView;

/**
 * 开盖
 */
public class TemplateTextAnimationView414_1 extends ViewAnimator {

    private static final String TAG = "TemplateTextAnimationVi";

    private TextBgView textBgView;

    private Paint xfermodePaint;

    private static final float OPEN_MASK_TIME = 700000f;
    private static final float ROTATION_TIME = 800000f;
    private static final float SCALE_TIME = 700000f;
    private static final float SCALE_TIMES = 3f;

    private RectF rect1;
    private RectF rect2;

    public TemplateTextAnimationView414_1(View view, long startTime, float baseTime) {
        super(view, null, startTime, baseTime);
        if (view instanceof OKStickerView) {
            TextStickView textStickView = ((OKStickerView) view).getContentView();
            this.textStickView = textStickView;
        } else if (view instanceof TextStickView) {
            textStickView = (TextStickView) view;
            this.textStickView = textStickView;
        }

        xfermodePaint = new Paint();
        xfermodePaint.setStyle(Paint.Style.FILL);
        xfermodePaint.setColor(0xFFff0000);
        // DST_OUT removes background pixels wherever a rectangle is drawn; only the opaque alpha
        // of the colour matters.
        xfermodePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        rect1 = new RectF();
        rect2 = new RectF();

        this.textBgView = this.textStickView.getTextBgView();
        textBgView.setCustomBgDraw(canvas -> {
            canvas.drawRect(rect1, xfermodePaint);
            canvas.drawRect(rect2, xfermodePaint);
        });

    }

    /**
     * Takes progress from 0 to 1 across all pulses. The loop strips whole thirds to find the
     * position inside the current pulse, which is then stretched back to 0..1. The first 80% of a
     * pulse rises toward 1.5 and falls back, and the rest holds 1. For example, 0.5 becomes
     * 0.1667, then 0.5, then 0.625, returning mix(1, 1.5, 0.375).
     */
    private float calculateScale(float v) {
        // reduce to the position within the current cycle
        for (; v > 1f / SCALE_TIMES; v -= 1f / SCALE_TIMES) {

        }

        v = v * SCALE_TIMES;

        if (v < .8f) {
            v = v / .8f;
            if (v < .5f) {
                return mix(1f, 1.5f, v);
            } else {
                return mix(1f, 1.5f, 1f - v);
            }
        } else {
            return 1f;
        }
    }

    private void resetBgOpenMask() {
        this.rect1.set(0, 0, 0, 0);
        this.rect2.set(0, 0, 0, 0);
        this.textBgView.invalidate();
    }

    @Override
    protected void onUpdate() {
        if (this.textStickView == null)
            return;

        float t = playTime - startTime;
        if (t > 0 && t < OPEN_MASK_TIME) {      // 打开盖子成两半
            float v = t / OPEN_MASK_TIME;
            v = linear(0f, 1f, v);
            // With width 200 and v = 0.5, rect1 spans 0 to 50 and rect2 spans 150 to 200, leaving
            // 50 to 150 visible. At v = 0 the two halves erase the whole background.
            rect1.set(0, 0, (1f - v) * textBgView.getWidth() / 2f, textBgView.getHeight());
            rect2.set((v + 1f) * textBgView.getWidth() / 2f, 0, textBgView.getWidth(), textBgView.getHeight());
            textBgView.invalidate();

            this.textStickView.setAlpha(0f);

        } else if (t >= OPEN_MASK_TIME && t < OPEN_MASK_TIME + ROTATION_TIME) {

            resetBgOpenMask();
            this.textStickView.setAlpha(1f);

            float v = (t - OPEN_MASK_TIME) / ROTATION_TIME;
            // v runs from 0 to 1 here, so rotation goes from 180 to 0 and scale from 2.3 down to
            // 1.3.
            this.textStickView.setRotation((1f - v) * 180f);
            this.textStickView.setScaleX(2.3f - v);
            this.textStickView.setScaleY(2.3f - v);
        } else if (t >= OPEN_MASK_TIME + ROTATION_TIME && t < OPEN_MASK_TIME + ROTATION_TIME + SCALE_TIME * SCALE_TIMES) {
            this.textStickView.setRotation(0f);
            float scale = calculateScale((t - OPEN_MASK_TIME - ROTATION_TIME) / (SCALE_TIME * SCALE_TIMES));
            this.textStickView.setScaleX(scale);
            this.textStickView.setScaleY(scale);


        } else if (t > OPEN_MASK_TIME + ROTATION_TIME + SCALE_TIME * SCALE_TIMES ) { //此后恢复状态
            this.textStickView.setAlpha(1f);
            this.textStickView.setRotation(0f);
            this.textStickView.setScaleX(1f);
            this.textStickView.setScaleY(1f);
        }

    }

    @Override
    public void reset() {
        super.reset();
        // Empties the rectangles without invalidating, unlike resetBgOpenMask.
        rect1.set(0, 0, 0, 0);
        rect2.set(0, 0, 0, 0);
    }

    @Override
    public void resetInitial() {
        resetBgOpenMask();
        textStickView.setAlpha(1f);
        textStickView.setRotation(0f);
        this.textStickView.setScaleX(1f);
        this.textStickView.setScaleY(1f);

    }

}
