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
 * Reveals the text from right to left: a DST_OUT mask over the text layer shrinks away between
 * 500000 and 1333333 µs of play time (eased out), after which the text shows whole.
 */
public class TemplateTextAnimationView99_2 extends ViewAnimator {
    private static final float DELAY = 500000f;
    private static final float REVEAL_TIME = 833333f;

    private Paint xfermodePaint;
    private RectF rect;


    public TemplateTextAnimationView99_2(View view, long baseStartTime, float rate) {
        super(view, null, baseStartTime, rate);
        if (view instanceof OKStickerView) {
            textStickView = ((OKStickerView) view).getContentView();
        } else if (view instanceof TextStickView) {
            textStickView = (TextStickView) view;
        }

        xfermodePaint = new Paint();
        xfermodePaint.setStyle(Paint.Style.FILL);
        xfermodePaint.setColor(Color.RED);
        // DST_OUT erases the text wherever the rect is drawn.
        xfermodePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        rect = new RectF();

        textStickView.setCustomeTextDraw(new TextStickView.SimpleCustomeTextDraw() {
            @Override
            public void onDraw(Canvas canvas, TextStickView textStickView) {
                textStickView.setOnSuperDraw(true);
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
        float st = playTime - DELAY;
        if (st < 0) {
            // still hidden
            rect.set(0, 0, w, h);

        } else if (st < REVEAL_TIME) {
            float p = easeOutCubic(0f, 1f, st / REVEAL_TIME);
            rect.set(0, 0, w - p * w, h);
        } else {
            rect.set(0, 0, 0, 0);

        }
        textStickView.invalidate();
    }

    @Override
    public void resetInitial() {
        rect.set(0, 0, 0, 0);

        textStickView.invalidate();
    }
}
