/*
 * Animates a text sticker by erasing part of it with one rectangle drawn through a DST_OUT paint
 * inside an offscreen layer. The constructor installs the text draw hook. onUpdate maps the time
 * elapsed since startTime, in microseconds, to a phase, then resizes rect2 and invalidates the
 * text view. Only the text is masked; no hook is set on the background. reset and resetInitial
 * clear the mask, leaving the text fully shown.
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
 * 文字从底部到上方遮挡动画
 */
public class TemplateTextAnimationView433_1 extends ViewAnimator {
    private static final String TAG = "TemplateTextAnimationVi";
    /**
     * In microseconds, the reveal lasts 0.5 s, the visible hold ends near 1.33 s and the hide
     * finishes near 1.67 s.
     */
    private static final float OPEN_MASK_TIME = 0.5E+6f;  //白条开场时间
    private static final float STAY_TIME = 0.833333E+6f; //停留时间
    private static final float CLOSE_MASK_TIME = 0.333333E+6f; //文字关闭时间
    private Paint xfermodePaint;
    private RectF rect2;//　文字
    private TextBgView textBgView;

    public TemplateTextAnimationView433_1(View view, long duration, float radio) {
        super(view, null, duration, radio);
        // The view must be an OKStickerView or a TextStickView, since textStickView is
        // dereferenced below without a null check.
        if (view instanceof OKStickerView) {
            textStickView = ((OKStickerView) view).getContentView();
        } else if (view instanceof TextStickView) {
            textStickView = (TextStickView) view;
        }
        xfermodePaint = new Paint();
        xfermodePaint.setStyle(Paint.Style.FILL);
        xfermodePaint.setColor(Color.RED);
        // With DST_OUT the opaque fill erases the text under the rectangle and its colour is never
        // seen.
        xfermodePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        rect2 = new RectF();
        textBgView = textStickView.getTextBgView();
        textStickView.setCustomeTextDraw(new TextStickView.SimpleCustomeTextDraw() {
            @Override
            public void onDraw(Canvas canvas, TextStickView textStickView) {
                textStickView.setOnSuperDraw(true);
                // The layer keeps the erase confined to the text drawn into it before it is
                // composited back.
                int id1 = canvas.saveLayer(0, 0, textStickView.getWidth(), textStickView.getHeight(), null);
                textStickView.draw(canvas);
                canvas.drawRect(rect2, xfermodePaint);
                canvas.restoreToCount(id1);
                textStickView.setOnSuperDraw(false);
            }
        });
    }

    @Override
    protected void onUpdate() {
        if (textStickView == null) {
            return;
        }
        float dt = playTime - startTime;
        // Reveal: the mask keeps its bottom edge fixed while its top moves from 0 down to the full
        // height, so the text uncovers from the top downward. At dt = 0.25E+6, p = 0.5 and the
        // lower half is still hidden.
        if (dt >= 0 && dt < OPEN_MASK_TIME) {
            float p = dt / OPEN_MASK_TIME;
            rect2.set(0, textStickView.getHeight() * p, textStickView.getWidth(), textStickView.getHeight());
            textStickView.invalidate();
        } else if (dt >= OPEN_MASK_TIME && dt < (OPEN_MASK_TIME + STAY_TIME)) {
            rect2.set(0, 0, 0, 0);
            textStickView.invalidate();
        } else if (dt >= (OPEN_MASK_TIME + STAY_TIME) && dt < (OPEN_MASK_TIME + STAY_TIME + CLOSE_MASK_TIME)) {
            float p = (dt - OPEN_MASK_TIME - STAY_TIME) / CLOSE_MASK_TIME;
            rect2.set(0, 0, textStickView.getWidth(), p * textStickView.getHeight());
            textStickView.invalidate();
        } else if (dt >= (OPEN_MASK_TIME + STAY_TIME + CLOSE_MASK_TIME)) {
            rect2.set(0, 0, textStickView.getWidth(), textStickView.getHeight());
            textStickView.invalidate();
        }
    }

    @Override
    public void reset() {
        // Clears the mask without a redraw; resetInitial also invalidates the text view.
        super.reset();
        rect2.set(0, 0, 0, 0);
    }

    @Override
    public void resetInitial() {
        rect2.set(0, 0, 0, 0);
        textStickView.invalidate();
    }
}
