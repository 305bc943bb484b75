/*
 * Hides parts of the text by drawing two rectangles with a DST_OUT paint over it in an offscreen
 * layer, through a custom draw callback. onUpdate reshapes the rectangles from play time and
 * invalidates. rect covers the text left of a central gap and rect2 the text right of it, and the
 * gap widens until both are empty. resetInitial empties both, which shows the text whole.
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
 * Reveals the text from its centre outwards: a DST_OUT mask over the text layer shrinks away between
 * 0 and 916666 µs of play time (eased out), after which the text shows whole.
 */
public class TemplateTextAnimationView250_4 extends ViewAnimator {
    private static final float DELAY = 0f;
    private static final float REVEAL_TIME = 916666f;

    private Paint xfermodePaint;
    private RectF rect;
    private RectF rect2;

    public TemplateTextAnimationView250_4(View view, long baseStartTime, float rate) {
        super(view, null, baseStartTime, rate);
        if (view instanceof OKStickerView) {
            textStickView = ((OKStickerView) view).getContentView();
        } else if (view instanceof TextStickView) {
            textStickView = (TextStickView) view;
        }

        xfermodePaint = new Paint();
        xfermodePaint.setStyle(Paint.Style.FILL);
        // Only the alpha matters under DST_OUT, so this opaque colour erases the text fully where
        // it lands.
        xfermodePaint.setColor(Color.RED);
        // DST_OUT erases the text wherever the rect is drawn.
        xfermodePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        rect = new RectF();
        rect2 = new RectF();
        textStickView.setCustomeTextDraw(new TextStickView.SimpleCustomeTextDraw() {
            @Override
            public void onDraw(Canvas canvas, TextStickView textStickView) {
                textStickView.setOnSuperDraw(true);
                // The layer confines DST_OUT to this text, so whatever lies beneath the view is
                // not erased.
                int layerId = canvas.saveLayer(0, 0, textStickView.getWidth(), textStickView.getHeight(), null);
                textStickView.draw(canvas);
                canvas.drawRect(rect, xfermodePaint);
                canvas.drawRect(rect2, xfermodePaint);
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
        float st = playTime - DELAY;
        // Before DELAY, rect covers the whole view, so no text shows.
        if (st < 0) {
            // still hidden
            rect.set(0, 0, w, h);
            rect2.set(0, 0, 0, 0);
        } else if (st < REVEAL_TIME) {
            float p = easeOutCubic(0f, 1f, st / REVEAL_TIME);
            rect.set(0, 0, w, h);
            rect2.set(0, 0, 0, 0);
            // Example: w 400 and p 0.5 give half 100, so rect spans 0 to 100, rect2 spans 300 to
            // 400, and the text shows from 100 to 300.
            float half = w / 2f * p;
            rect.set(0, 0, w / 2f - half, h);
            rect2.set(w / 2f + half, 0, w, h);
        } else {
            // Past REVEAL_TIME both rectangles are empty, so nothing is erased.
            rect.set(0, 0, 0, 0);
            rect2.set(0, 0, 0, 0);
        }
        textStickView.invalidate();
    }

    @Override
    public void resetInitial() {
        rect.set(0, 0, 0, 0);
        rect2.set(0, 0, 0, 0);
        textStickView.invalidate();
    }
}
