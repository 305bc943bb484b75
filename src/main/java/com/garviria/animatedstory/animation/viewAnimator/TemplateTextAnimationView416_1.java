/*
 * Drives a text sticker through timed phases measured from startTime. From 0 to 400,000, one
 * DST_OUT rectangle drawn in the TextBgView's custom draw erases the background from a moving left
 * edge to the right side, so the background is revealed left to right while the text is hidden.
 * From 700,000 to 1,000,000 the text spins from 180 to 0 degrees while fading in and growing from
 * zero. It then holds still until 3,000,000. After that it makes three upward hops up to 6,900,000
 * and is restored to its resting position.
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
 * Reveals the background, spins the text in, then bounces it vertically.
 */
public class TemplateTextAnimationView416_1 extends ViewAnimator {

    private static final String TAG = "TemplateTextAnimationVi";

    private TextBgView textBgView;

    private Paint xfermodePaint;

    /**
     * Resting Y, captured in the constructor and again in reset. Each hop is an offset from this
     * value, and both the last phase and resetInitial move the view back to it.
     */
    private float initY;
    private static final float OPEN_MASK_TIME = 400000f;
    private static final float OPEN_ROTATION_DELTA_TIME = 300000f;
    private static final float ROTATION_TIME = 300000f;
    private static final float TRANSLATION_TIME = 1300000f;
    private static final float TRANSLATION_TIMES = 3f;
    private static final float ROTATION_TRANSLATION_DELTA_TIME = 2000000f;

    private RectF rect1;

    public TemplateTextAnimationView416_1(View view, long startTime, float baseTime) {
        super(view, null, startTime, baseTime);
        if (view instanceof OKStickerView) {
            TextStickView textStickView = ((OKStickerView) view).getContentView();
            this.textStickView = textStickView;
        } else if (view instanceof TextStickView) {
            textStickView = (TextStickView) view;
            this.textStickView = textStickView;
        }

        initY = textStickView.getY();

        xfermodePaint = new Paint();
        xfermodePaint.setStyle(Paint.Style.FILL);
        xfermodePaint.setColor(0xFFff0000);
        xfermodePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        rect1 = new RectF();

        this.textBgView = this.textStickView.getTextBgView();
        textBgView.setCustomBgDraw(canvas -> {
            canvas.drawRect(rect1, xfermodePaint);
        });

    }

    /**
     * Maps progress from 0 to 1 across three hops to a vertical offset. The loop removes whole
     * thirds, and multiplying by 3 gives the position inside the current hop. In the first 80% of
     * a hop the offset goes toward -70 and back, and in the last 20% it rests at 0. For example,
     * 0.1 becomes 0.3, then 0.375, returning mix(0, -70, 0.375).
     */
    private float calculateTranslasteY(float v) {
        // reduce to the position within the current cycle
        for (; v > 1f / TRANSLATION_TIMES; v -= 1f / TRANSLATION_TIMES) {

        }

        v = v * TRANSLATION_TIMES;

        if (v < .8f) {
            v = v / .8f;
            if (v < .5f) {
                return mix(0f, -70f, v);
            } else {
                return mix(0f, -70f, 1f - v);
            }
        } else {
            return 0;
        }
    }

    private void resetBgOpenMask() {
        // A zero-width rectangle at the right edge erases nothing, so the whole background shows.
        this.rect1.set(textBgView.getWidth(), 0, textBgView.getWidth(), textBgView.getHeight());
        this.textBgView.invalidate();
    }

    @Override
    protected void onUpdate() {
        if (this.textStickView == null)
            return;

        float t = playTime - startTime;
        if (t > 0 && t < OPEN_MASK_TIME) {      // 打开盖子盖子滑动到右边
            float v = t / OPEN_MASK_TIME;
            v = linear(0f, 1f, v);
            // Erases from width * v to the right edge; with width 300 and v = 0.25, the left 75
            // pixels are visible.
            rect1.set(textBgView.getWidth() * v, 0 , textBgView.getWidth(), textBgView.getHeight());
            textBgView.invalidate();

            this.textStickView.setAlpha(0f);

        } else if (t >= OPEN_MASK_TIME + OPEN_ROTATION_DELTA_TIME && t < OPEN_MASK_TIME + OPEN_ROTATION_DELTA_TIME + ROTATION_TIME) {

            resetBgOpenMask();

            // Over 300,000, v goes from 0 to 1, turning the text from 180 to 0 degrees while alpha
            // and scale rise together from 0 to 1.
            float v = (t - OPEN_MASK_TIME - OPEN_ROTATION_DELTA_TIME) / ROTATION_TIME;
            this.textStickView.setRotation((1f - v) * 180f);
            this.textStickView.setAlpha(v);
            this.textStickView.setScaleX(v);
            this.textStickView.setScaleY(v);
        } else if (t >= OPEN_MASK_TIME + OPEN_ROTATION_DELTA_TIME + ROTATION_TIME &&
                t < OPEN_MASK_TIME + OPEN_ROTATION_DELTA_TIME + ROTATION_TIME + ROTATION_TRANSLATION_DELTA_TIME) {
            this.textStickView.setRotation(0f);
            this.textStickView.setAlpha(1f);
            this.textStickView.setScaleX(1f);
            this.textStickView.setScaleY(1f);

        } else if (t >= OPEN_MASK_TIME + OPEN_ROTATION_DELTA_TIME + ROTATION_TIME + ROTATION_TRANSLATION_DELTA_TIME &&
                t < OPEN_MASK_TIME + OPEN_ROTATION_DELTA_TIME + ROTATION_TIME + ROTATION_TRANSLATION_DELTA_TIME + TRANSLATION_TIME * TRANSLATION_TIMES) {
            this.textStickView.setRotation(0f);
            this.textStickView.setAlpha(1f);
            this.textStickView.setScaleX(1f);
            this.textStickView.setScaleY(1f);
            float delta = calculateTranslasteY((t - OPEN_MASK_TIME - OPEN_ROTATION_DELTA_TIME -
                    ROTATION_TIME - ROTATION_TRANSLATION_DELTA_TIME ) / (TRANSLATION_TIME * TRANSLATION_TIMES));
            // Negative offsets move the view up by at most 70 pixels from initY.
            this.textStickView.setY(initY + delta);

        } else if (t > OPEN_MASK_TIME + OPEN_ROTATION_DELTA_TIME + ROTATION_TIME + ROTATION_TRANSLATION_DELTA_TIME + TRANSLATION_TIME * TRANSLATION_TIMES ) { //此后恢复状态
            this.textStickView.setAlpha(1f);
            this.textStickView.setRotation(0f);
            this.textStickView.setScaleX(1f);
            this.textStickView.setScaleY(1f);
            this.textStickView.setY(initY);
        }

    }

    @Override
    public void reset() {
        super.reset();
        initY = textStickView.getY();
        // Sets the same empty mask as resetBgOpenMask, but without requesting a redraw.
        rect1.set(textBgView.getWidth(), 0, textBgView.getWidth(), textBgView.getHeight());
    }

    @Override
    public void resetInitial() {
        resetBgOpenMask();
        textStickView.setAlpha(1f);
        textStickView.setRotation(0f);
        textStickView.setScaleX(1f);
        textStickView.setScaleY(1f);
        textStickView.setY(initY);
    }

}
