/*
 * Wipes a text sticker into view from right to left in one stage by erasing a shrinking left-hand
 * strip with a DST_OUT paint inside an offscreen layer. onUpdate sets the rect2 field from elapsed
 * time and invalidates the text view. The custom text draw callback reads that rectangle when the
 * view next draws. The background view is fetched only so it can be redrawn when the stage ends.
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

public class TemplateTextAnimationView429_4 extends ViewAnimator {
    private static final String TAG = "TemplateTextAnimationVi";
    private static final float OPEN_MASK_TIME = 833333f;
    /**
     * DST_OUT clears text pixels under rect2; the opaque red supplies alpha and is never seen.
     */
    private Paint xfermodePaint;

    private RectF rect2;

    private TextBgView textBgView;

    public TemplateTextAnimationView429_4(View view, long baseStartTime, float rate) {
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
        rect2 = new RectF();

        textBgView = textStickView.getTextBgView();
        textStickView.setCustomeTextDraw(new TextStickView.SimpleCustomeTextDraw() {
            @Override
            public void onDraw(Canvas canvas, TextStickView textStickView) {
                // The offscreen layer confines the erase to the text view's own drawing.
                // setOnSuperDraw is set only around the nested draw(canvas).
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

        if (st >= 0 && st < OPEN_MASK_TIME) {
            // The right edge sits at (1 − st/833,333) of the width; st = 416,666 leaves the left
            // half erased, so the text appears from the right.
            rect2.set(0, 0, (1 - st / OPEN_MASK_TIME) * textStickView.getWidth(), textStickView.getHeight());
            textStickView.invalidate();
        } else if (st > OPEN_MASK_TIME) {
            // After the stage the mask is empty, and both views redraw unmasked.
            rect2.set(0, 0, 0, 0);
            textBgView.invalidate();
            textStickView.invalidate();
        }
    }

    @Override
    public void reset() {
        super.reset();
        rect2.set(0, 0, 0, 0);
    }

    @Override
    public void resetInitial() {
        // Clears the mask and redraws; alpha is not touched here.
        rect2.set(0, 0, 0, 0);
        textStickView.invalidate();
    }

}
