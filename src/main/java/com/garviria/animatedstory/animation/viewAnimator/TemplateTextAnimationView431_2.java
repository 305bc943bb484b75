/*
 * Plays a timed reveal-and-hide of a text sticker by cutting parts of the text and its background
 * away with two rectangles. The constructor installs draw hooks on the TextStickView and its
 * TextBgView that paint rect2 and rect1 with a DST_OUT paint, so any area a rectangle covers is
 * erased from what was drawn. onUpdate is driven by ViewAnimator through seekTo or the running
 * ticker. It turns playTime minus startTime, in microseconds, into a phase, resizes the rectangles
 * and invalidates the views so the hooks redraw with the new shapes. reset and resetInitial empty
 * both rectangles, leaving text and background fully shown.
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
 * 文字飞快溢出到左侧的动画
 */
public class TemplateTextAnimationView431_2 extends ViewAnimator {
    private static final String TAG = "TemplateTextAnimationVi";
    /**
     * Phase lengths are in microseconds, matching playTime, so 0.5E+6f is half a second. The open
     * runs from 0 to 0.5 s, the hold ends at about 1.83 s, the text close at about 2.33 s and the
     * background close at about 2.67 s.
     */
    private static final float OPEN_BG_MASK_TIME = 0.5E+6f; //背景条开场时间
    private static final float OPEN_MASK_TIME = 0.25E+6f; //文字白条开场时间
    private static final float OPEN_MASK_BEGIN = 0.25E+6f; //文字白条开场开始时间
    private static final float STAY_TIME = 1.333333E+6f; //停留时间
    private static final float CLOSE_BG_MASK_TIME = 0.333333E+6f;  //背景条关场时间
    private static final float CLOSE_MASK_TIME = 0.5E+6f;  //文字白遮罩关场时间
    private Paint xfermodePaint;
    private RectF rect1;//　背景
    private RectF rect2;//　文字
    private TextBgView textBgView;

    public TemplateTextAnimationView431_2(View view, long duration, float radio) {
        super(view, null, duration, radio);
        // The view must be an OKStickerView or a TextStickView, since textStickView is
        // dereferenced a few lines below without a null check.
        if (view instanceof OKStickerView) {
            textStickView = ((OKStickerView) view).getContentView();
        } else if (view instanceof TextStickView) {
            textStickView = (TextStickView) view;
        }
        xfermodePaint = new Paint();
        xfermodePaint.setStyle(Paint.Style.FILL);
        xfermodePaint.setColor(Color.RED);
        // DST_OUT keeps the destination only where the source is transparent, so this opaque fill
        // erases whatever lies under the rectangle and the red colour never shows.
        xfermodePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        rect1 = new RectF();
        rect2 = new RectF();
        textBgView = textStickView.getTextBgView();
        // Background hook: draws rect1 as an eraser over the background view's canvas on every
        // redraw.
        textBgView.setCustomBgDraw(canvas -> canvas.drawRect(rect1, xfermodePaint));
        textStickView.setCustomeTextDraw(new TextStickView.SimpleCustomeTextDraw() {
            @Override
            public void onDraw(Canvas canvas, TextStickView textStickView) {
                // The flag is on only around the nested draw call below and is cleared straight
                // after it.
                textStickView.setOnSuperDraw(true);
                // The offscreen layer limits the DST_OUT erase to the text pixels drawn into it;
                // restoring composites the cut-out text back onto the real canvas.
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
        // Opening phase: for the first quarter second the text stays fully covered, and after that
        // its mask shrinks.
        if (dt >= 0 && dt < OPEN_BG_MASK_TIME) {
            if (dt >= OPEN_MASK_BEGIN && dt < (OPEN_MASK_BEGIN + OPEN_MASK_TIME)) {
                // p runs from 0 to 1 over the text opening. At dt = 0.375E+6, p = 0.5, so the left
                // half of the text is still hidden and the right half shows.
                float p = (dt - OPEN_MASK_BEGIN) / OPEN_MASK_TIME;
                rect2.set(0, 0, textStickView.getWidth() * (1 - p), textStickView.getHeight());
                textStickView.invalidate();
            } else {
                rect2.set(0, 0, textStickView.getWidth(), textStickView.getHeight());
                textStickView.invalidate();
            }
            float p = dt / OPEN_MASK_TIME;
            // The background mask starts at full width and its right edge moves left as dt grows.
            rect1.set(0, 0, textBgView.getWidth() * (1 - p), textBgView.getHeight());
            textBgView.invalidate();
        } else if (dt >= OPEN_BG_MASK_TIME && dt < (OPEN_BG_MASK_TIME + STAY_TIME)) {
            rect1.set(0, 0, 0, 0);
            rect2.set(0, 0, 0, 0);
            textBgView.invalidate();
            textStickView.invalidate();
        } else if (dt >= (OPEN_BG_MASK_TIME + STAY_TIME) && dt < (OPEN_BG_MASK_TIME + STAY_TIME + CLOSE_MASK_TIME)) {
            // Text closing: the erased band starts at the right edge and widens leftwards until it
            // covers the whole text when p reaches 1.
            float p = (dt - OPEN_BG_MASK_TIME - STAY_TIME) / CLOSE_MASK_TIME;
            rect2.set((1 - p) * textStickView.getWidth(), 0, textStickView.getWidth(), textStickView.getHeight());
            textStickView.invalidate();
        } else if (dt >= (OPEN_BG_MASK_TIME + STAY_TIME + CLOSE_MASK_TIME) && dt < (OPEN_BG_MASK_TIME + STAY_TIME + CLOSE_MASK_TIME + CLOSE_BG_MASK_TIME)) {
            // Background closing uses the same right-anchored growth; rect2 is not touched here
            // and keeps its last closing size.
            float p = (dt - OPEN_BG_MASK_TIME - STAY_TIME - CLOSE_MASK_TIME) / CLOSE_BG_MASK_TIME;
            rect1.set((1 - p) * textBgView.getWidth(), 0, textBgView.getWidth(), textBgView.getHeight());
            textBgView.invalidate();
        } else {
            // Negative dt and any time after the last phase land here, and both masks are emptied
            // so everything is drawn again.
            rect1.set(0, 0, 0, 0);
            rect2.set(0, 0, 0, 0);
            textBgView.invalidate();
            textStickView.invalidate();
        }
    }

    @Override
    public void reset() {
        // Empties the masks without invalidating, so the views show the change on their next
        // redraw.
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
