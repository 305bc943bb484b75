/*
 * Reveals a text sticker and its background by shrinking two eraser rectangles painted with
 * DST_OUT: rect1 over the background view and rect2 over the text. onUpdate runs two independent
 * checks on the microseconds elapsed since startTime, one for each mask, so the two timings
 * overlap. There is no hiding stage, so after the opening both masks are empty and stay that way.
 * The draw hooks set in the constructor read the rectangles on every redraw that invalidate
 * requests.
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
 * 文字从由左到右遮挡动画
 */
public class TemplateTextAnimationView434_1 extends ViewAnimator {
    private static final String TAG = "TemplateTextAnimationVi";
    /**
     * In microseconds, the background window lasts about 0.83 s, and the text reveal starts near
     * 0.33 s and lasts 0.5 s, ending with that window.
     */
    private static final float OPEN_BG_MASK_TIME = 0.833333E+6f; //背景黑条时间持续时间
    private static final float OPEN_MASK_TIME = 0.5E+6f;  //文字遮罩开场时间
    private static final float OPEN_MASK_BEGIN = 0.333333E+6f; //文字遮罩开始时间
    private Paint xfermodePaint;
    private RectF rect1;//　背景
    private RectF rect2;//　文字
    private TextBgView textBgView;

    public TemplateTextAnimationView434_1(View view, long duration, float radio) {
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
        xfermodePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        rect1 = new RectF();
        rect2 = new RectF();
        textBgView = textStickView.getTextBgView();
        textBgView.setCustomBgDraw(canvas -> canvas.drawRect(rect1, xfermodePaint));
        textStickView.setCustomeTextDraw(new TextStickView.SimpleCustomeTextDraw() {
            @Override
            public void onDraw(Canvas canvas, TextStickView textStickView) {
                textStickView.setOnSuperDraw(true);
                // The offscreen layer confines the DST_OUT erase to the text pixels before
                // compositing them back.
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
        // Background: the mask's left edge moves right by the width times dt / OPEN_MASK_TIME,
        // uncovering the background from the left, and it reaches the right edge at dt = 0.5E+6.
        if (dt >= 0 && dt < OPEN_BG_MASK_TIME) {
            float p = dt / OPEN_MASK_TIME;
            rect1.set(textBgView.getWidth() * p, 0, textBgView.getWidth(), textBgView.getHeight());
            textBgView.invalidate();
        } else if (dt > OPEN_BG_MASK_TIME) {
            rect1.set(0, 0, 0, 0);
            textBgView.invalidate();
        }
        // Text: fully hidden until OPEN_MASK_BEGIN.
        if (dt >= 0 && dt < OPEN_MASK_BEGIN) {
            rect2.set(0, 0, textStickView.getWidth(), textStickView.getHeight());
            textStickView.invalidate();
        } else if (dt >= OPEN_MASK_BEGIN && dt < OPEN_BG_MASK_TIME) {
            // p goes from 0 to 1 across the remaining 0.5 s. At dt = 0.583333E+6, p = 0.5 and the
            // right half of the text is still hidden.
            float p = (dt - OPEN_MASK_BEGIN) / OPEN_MASK_TIME;
            rect2.set(p * textStickView.getWidth(), 0, textStickView.getWidth(), textStickView.getHeight());
            textStickView.invalidate();
        } else if (dt > OPEN_BG_MASK_TIME) {
            // Once the window has passed, the text mask is emptied and stays empty.
            rect2.set(0, 0, 0, 0);
            textStickView.invalidate();
        }

    }

    @Override
    public void reset() {
        // Empties both masks without invalidating; resetInitial is the variant that also repaints.
        super.reset();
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
