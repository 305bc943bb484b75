/*
 * Drives two independent mask timelines on each update. One slides the background's erased region
 * off to the right; the other keeps the text hidden and then does the same for it. A DST_OUT paint
 * draws rect1 in the background view's custom draw hook and rect2 in an offscreen layer over the
 * text. onUpdate rewrites both rectangles and invalidates, and the callbacks read them on the next
 * frame. Because both if-chains run on every call, the two wipes overlap between 333,333 and
 * 500,000.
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

/**
 * Reveals the text background from the left, then the text after a short delay.
 */
public class TemplateTextAnimationView431_1 extends ViewAnimator {
    private static final String TAG = "TemplateTextAnimationVi";
    /**
     * The background wipe lasts 500,000 clock units; OPEN_MASK_TIME below has the same value.
     */
    private static final float OPEN_BG_MASK_TIME =  1000000f / 2f;
    private static final float OPEN_MASK_BEGIN = 333333f;
    private static final float OPEN_MASK_TIME = 1.0f * 1000000f / 2f;

    /**
     * DST_OUT erases whatever lies under the drawn rectangle; red only gives it full alpha.
     */
    private Paint xfermodePaint;
    private RectF rect1;
    private RectF rect2;

    private TextBgView textBgView;

    public TemplateTextAnimationView431_1(View view, long baseStartTime, float rate) {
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

        // This needs textStickView from the type checks above, so the view must be an
        // OKStickerView or TextStickView.
        textBgView = textStickView.getTextBgView();
        textBgView.setCustomBgDraw(canvas -> {
            canvas.drawRect(rect1, xfermodePaint);
        });

        textStickView.setCustomeTextDraw(new TextStickView.SimpleCustomeTextDraw() {
            @Override
            public void onDraw(Canvas canvas, TextStickView textStickView) {
                // The layer keeps the erase inside the text view's own pixels. setOnSuperDraw is
                // true only during the nested draw(canvas).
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
            // rect1 spans from a left edge moving right to the full width; at st = 250,000 the
            // right half of the background is still cut away.
            rect1.set((st / OPEN_BG_MASK_TIME) * textBgView.getWidth(), 0, textBgView.getWidth(), textBgView.getHeight());
            textBgView.invalidate();
        } else if (st > OPEN_BG_MASK_TIME) {
            rect1.set(0, 0, 0, 0);
            textBgView.invalidate();
        }

        // Before OPEN_MASK_BEGIN the whole text area is erased, so no text shows while the
        // background starts to appear.
        if (st >= 0 && st < OPEN_MASK_BEGIN) {
            rect2.set(0, 0, textStickView.getWidth(), textStickView.getHeight());

            textStickView.invalidate();
        } else if (st >= OPEN_MASK_BEGIN && st < OPEN_MASK_BEGIN + OPEN_MASK_TIME) {
            // The left edge sits at (st − 333,333)/500,000 of the width; at st = 583,333 the right
            // half of the text is still erased.
            rect2.set(((st - OPEN_MASK_BEGIN) / OPEN_MASK_TIME) * textStickView.getWidth(), 0, textStickView.getWidth(), textStickView.getHeight());
            textStickView.invalidate();
        } else if (st > OPEN_MASK_TIME) {
            rect2.set(0, 0, 0, 0);
            textStickView.invalidate();
        }
    }

    @Override
    public void reset() {
        super.reset();
        // The rectangles are emptied without invalidating; resetInitial also redraws both views.
        rect1.set(0, 0, 0, 0);
        rect2.set(0, 0, 0, 0);
    }

    @Override
    public void resetInitial() {
        rect1.set(0, 0, 0, 0);
        rect2.set(0, 0, 0, 0);
        textBgView.invalidate();
        textStickView.invalidate();
    }

}
