/*
 * Uncovers the text from the top down by erasing part of it with a rectangle. The constructor
 * installs a draw callback that draws the text into a layer and then clears the area of rect with
 * DST_OUT. onUpdate sets rect from playTime, and resetInitial empties rect so that the text shows
 * whole.
 */
package com.garviria.animatedstory.animation.viewAnimator;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;

import com.garviria.animatedstory.view.OKStickerView;
import com.garviria.animatedstory.view.TextStickView;

/**
 * Reveals the text from top to bottom: a DST_OUT mask over the text layer shrinks away between
 * 750000 and 1666666 µs of play time (eased out), after which the text shows whole.
 */
public class CustomTextAnimation11 extends ViewAnimator {
    /**
     * delay and revealTime are in playTime units; the defaults of 750000 and 916666 end the reveal
     * at 1666666.
     */
    private final float delay;
    private final float revealTime;

    private Paint xfermodePaint;
    private RectF rect;


    public CustomTextAnimation11(View view, long baseStartTime, float rate) {
        this(view, baseStartTime, rate, 750000f, 916666f);
    }

    /**
     * Subclasses pass their own timings through this constructor. The view must be an
     * OKStickerView or a TextStickView, because textStickView is used directly below.
     */
    protected CustomTextAnimation11(View view, long baseStartTime, float rate, float delay, float revealTime) {
        super(view, null, baseStartTime, rate);
        this.delay = delay;
        this.revealTime = revealTime;
        if (view instanceof OKStickerView) {
            textStickView = ((OKStickerView) view).getContentView();
        } else if (view instanceof TextStickView) {
            textStickView = (TextStickView) view;
        }

        xfermodePaint = new Paint();
        xfermodePaint.setStyle(Paint.Style.FILL);
        // Under DST_OUT only the paint's alpha matters, and this opaque colour erases fully.
        xfermodePaint.setColor(Color.RED);
        // DST_OUT erases the text wherever the rect is drawn.
        xfermodePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        rect = new RectF();

        textStickView.setCustomeTextDraw(new TextStickView.SimpleCustomeTextDraw() {
            @Override
            public void onDraw(Canvas canvas, TextStickView textStickView) {
                textStickView.setOnSuperDraw(true);
                // The layer bounds the erase to the text alone, so DST_OUT does not clear whatever
                // is drawn behind the view.
                int layerId = canvas.saveLayer(0, 0, textStickView.getWidth(), textStickView.getHeight(), null);
                textStickView.draw(canvas);
                canvas.drawRect(rect, xfermodePaint);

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
        float w = textStickView.getWidth();
        float h = textStickView.getHeight();
        float st = playTime - delay;
        if (st < 0) {
            // still hidden
            rect.set(0, 0, w, h);

        } else if (st < revealTime) {
            float p = easeOutCubic(0f, 1f, st / revealTime);
            // The rect covers from p * h to the bottom; for example, with h 100 and p 0.4 the rows
            // from 40 to 100 are erased and the top 40 show.
            rect.set(0, p * h, w, h);
        } else {
            // An empty rect erases nothing.
            rect.set(0, 0, 0, 0);

        }
        textStickView.invalidate();
    }

    @Override
    public void resetInitial() {
        // Emptying rect shows the text whole until the next onUpdate.
        rect.set(0, 0, 0, 0);

        textStickView.invalidate();
    }
}
