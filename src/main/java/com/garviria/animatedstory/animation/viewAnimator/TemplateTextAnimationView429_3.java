/*
 * Animates a text sticker in four stages: the background is uncovered from the top down, the text
 * is uncovered from right to left, it holds, then it is erased from the right edge leftward. A
 * DST_OUT paint draws rect1 in the background view's custom draw hook and rect2 in an offscreen
 * layer over the text, so each rectangle marks what is cut away. onUpdate only repositions these
 * shared rectangles, sets alpha and invalidates; drawing happens in the callbacks on the next
 * frame.
 */
package com.garviria.animatedstory.animation.viewAnimator;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;

import com.garviria.animatedstory.view.OKStickerView;
import com.garviria.animatedstory.view.TextBgView;
import com.garviria.animatedstory.view.TextStickView;

public class TemplateTextAnimationView429_3 extends ViewAnimator {
    private static final String TAG = "TemplateTextAnimationVi";
    private static final float OPEN_BG_MASK_TIME = 333333f;
    private static final float STAY_TIME = 1000000f;
    private static final float OPEN_MASK_TIME = 666666f;
    private static final float CLOSE_MASK_TIME = 333333f;

    /**
     * DST_OUT erases the destination under each filled rectangle; red only provides full alpha and
     * is never visible.
     */
    private Paint xfermodePaint;
    private RectF rect1;
    private RectF rect2;

    private TextBgView textBgView;

    public TemplateTextAnimationView429_3(View view, long baseStartTime, float rate) {
        super(view, null, baseStartTime, rate);

        if (view instanceof OKStickerView) {
            textStickView = ((OKStickerView) view).getContentView();
        } else if (view instanceof TextStickView) {
            textStickView = ((TextStickView) view);
        }

        xfermodePaint = new Paint();
        xfermodePaint.setStyle(Paint.Style.FILL);
        xfermodePaint.setColor(Color.RED);
        xfermodePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        rect1 = new RectF();
        rect2 = new RectF();

        // This relies on textStickView having been set above, so the view must be an OKStickerView
        // or TextStickView.
        textBgView = textStickView.getTextBgView();
        textBgView.setCustomBgDraw(canvas -> {
            canvas.drawRect(rect1, xfermodePaint);
        });

        textStickView.setCustomeTextDraw(new TextStickView.SimpleCustomeTextDraw() {
            @Override
            public void onDraw(Canvas canvas, TextStickView textStickView) {
                // Drawing the text and the mask into one saveLayer restricts the erase to the
                // text's own pixels. setOnSuperDraw stays true only for the nested draw(canvas).
                textStickView.setOnSuperDraw(true);
                // 创建离屏Bitmap
                int layerId = canvas.saveLayer(0, 0, textStickView.getWidth(), textStickView.getHeight(), null);
                // 绘制目标图
                textStickView.draw(canvas);
                // 绘制源图
                canvas.drawRect(rect2, xfermodePaint);

                // 还原画布
                canvas.restoreToCount(layerId);
                textStickView.setOnSuperDraw(false);
            }
        });
    }

    @Override
    protected void onUpdate() {
        if (textStickView == null) {
            return;
        }

        float st = playTime - startTime;

        if (st >= 0 && st < OPEN_BG_MASK_TIME) {
            // rect1 runs from a top edge moving down to the bottom; at st = 166,666 the lower half
            // of the background is still cut away. The text stays transparent until the next
            // stage.
            rect1.set(0, (st / OPEN_BG_MASK_TIME) * textBgView.getHeight(), textBgView.getWidth(), textBgView.getHeight());
            textBgView.invalidate();
            textStickView.setAlpha(0);
        } else if (st >= OPEN_BG_MASK_TIME && st < OPEN_BG_MASK_TIME + OPEN_MASK_TIME) {
            rect1.set(0, 0, 0, 0);
            textBgView.invalidate();

            // The erased strip starts at the left edge, and its right edge shrinks by (st −
            // 333,333)/666,666 of the width. At st = 666,666 the left half is still erased, so the
            // text appears from right to left.
            rect2.set(0, 0, (1 - (st - OPEN_BG_MASK_TIME) / OPEN_MASK_TIME) * textStickView.getWidth(), textStickView.getHeight());
            textStickView.invalidate();
            textStickView.setAlpha(1);
        } else if (st > OPEN_BG_MASK_TIME + OPEN_MASK_TIME && st < OPEN_BG_MASK_TIME + STAY_TIME + OPEN_MASK_TIME) {
            // In the hold stage, below 1,999,999, there is no mask and the text is fully opaque.
            rect2.set(0, 0, 0, 0);
            textStickView.invalidate();
            textStickView.setAlpha(1);
        } else if (st >= OPEN_BG_MASK_TIME + STAY_TIME + OPEN_MASK_TIME && st < OPEN_BG_MASK_TIME + STAY_TIME + OPEN_MASK_TIME + CLOSE_MASK_TIME) {
            // The erased strip's left edge moves from the right edge toward 0; at st = 2,166,665
            // the fraction is 0.5 and the right half of the text is gone.
            rect2.set(((1 - (st - OPEN_BG_MASK_TIME - OPEN_MASK_TIME - STAY_TIME) / CLOSE_MASK_TIME) * textStickView.getWidth()),
                    0, textStickView.getWidth(), textStickView.getHeight());
            textStickView.invalidate();
            textStickView.setAlpha(1);
        } else if (st > OPEN_BG_MASK_TIME + STAY_TIME + OPEN_MASK_TIME + CLOSE_MASK_TIME) {
            // After the close stage the mask is cleared and alpha is set to 1, so the whole text
            // is drawn again.
            rect2.set(0, 0, 0, 0);
            textStickView.invalidate();
            textStickView.setAlpha(1);
        }
    }

    @Override
    public void reset() {
        super.reset();
        // The rectangles are cleared without an invalidate; resetInitial additionally redraws and
        // restores alpha.
        rect1.set(0, 0, 0, 0);
        rect2.set(0, 0, 0, 0);
    }

    @Override
    public void resetInitial() {
        rect1.set(0, 0, 0, 0);
        rect2.set(0, 0, 0, 0);
        textBgView.invalidate();
        textStickView.invalidate();
        textStickView.setAlpha(1);
    }

}
