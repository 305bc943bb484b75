/*
 * Reveals or hides a text sticker by erasing a moving rectangle from it. The constructor parses
 * the start and end positions, fractions of the view's size given as strings such as "{0,0}". It
 * then builds a paint that erases whatever it covers and installs a custom draw that paints the
 * text into a layer and clears every rectangle in maskConfig. onUpdate moves the single rectangle
 * between the two positions over time and invalidates the view.
 */
package com.garviria.animatedstory.animation.viewAnimator;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;

import com.garviria.animatedstory.animation.entity.AnimationProperty;
import com.garviria.animatedstory.animation.entity.MaskConfig;
import com.garviria.animatedstory.view.OKStickerView;
import com.garviria.animatedstory.view.TextStickView;

import java.util.ArrayList;

/**
 * Mask动画
 */
public class MaskAnimator extends ViewAnimator {
    private TextStickView textStickView;

    private MaskConfig maskConfig;
    private RectF rect;

    private Paint xfermodePaint;
    private float fromX;
    private float fromY;
    private float toX;
    private float toY;

    public MaskAnimator(View view, AnimationProperty animationProperty, long currentTime, float scale) {
        super(view, animationProperty, currentTime, scale);
        // Missing values default to {0,0} and {1,0}. The defaults are written back into the shared
        // AnimationProperty, so anything reading it later sees them.
        if (animationProperty.fromValue == null){
            animationProperty.fromValue = "{0,0}";
        }
        if (animationProperty.toValue == null){
            animationProperty.toValue = "{1,0}";
        }
        // Each value must be a String with one wrapping character at each end around two
        // comma-separated floats; "{0.5, 1}" gives x 0.5 and y 1. Other input throws
        // ClassCastException, NumberFormatException or ArrayIndexOutOfBoundsException.
        String fromValue = (String) animationProperty.fromValue;
        String toValue = (String) animationProperty.toValue;
        String fromSub = fromValue.substring(1, fromValue.length() - 1);
        String toSub = toValue.substring(1, toValue.length() - 1);
        String[] fromSplit = fromSub.split(",");
        fromX = Float.valueOf(fromSplit[0].trim());
        fromY = Float.valueOf(fromSplit[1].trim());
        String[] toSplit = toSub.split(",");
        toX = Float.valueOf(toSplit[0].trim());
        toY = Float.valueOf(toSplit[1].trim());

        xfermodePaint = new Paint();
        xfermodePaint.setStyle(Paint.Style.FILL);
        xfermodePaint.setColor(Color.RED);
        // DST_OUT removes the destination wherever this opaque paint draws, so each rectangle
        // becomes a transparent hole.
        xfermodePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        maskConfig = new MaskConfig();
        maskConfig.rectFS = new ArrayList<>();
        rect = new RectF();
        maskConfig.rectFS.add(rect);

        if (view instanceof OKStickerView){
            textStickView = ((OKStickerView) view).getContentView();
        }
        else if (view instanceof TextStickView){
            textStickView = (TextStickView) view;
        }
        TextStickView.SimpleCustomeTextDraw textDraw = new TextStickView.SimpleCustomeTextDraw() {
            @Override
            public void onDraw(Canvas canvas, TextStickView textStickView) {
                textStickView.setOnSuperDraw(true);
                // The saved layer confines the erasing to the text itself, so content behind the
                // sticker is not cut.
                int save = canvas.saveLayer(0, 0,textStickView.getWidth(), textStickView.getHeight(), null);
                textStickView.draw(canvas);
                if (maskConfig != null && maskConfig.rectFS != null && maskConfig.rectFS.size() > 0){
                    for (RectF rectF : maskConfig.rectFS) {
                        canvas.drawRect(rectF, xfermodePaint);
                    }
                }
                canvas.restoreToCount(save);
                textStickView.setOnSuperDraw(false);

            }
        };
        if (this.textStickView != null){
            this.textStickView.setCustomeTextDraw(textDraw);
        }
    }

    @Override
    protected void onUpdate() {
        if (this.textStickView == null){
            return;
        }
        if (playTime < startTime) {
            // The rectangle is about one view-size wide, offset by fraction times size. With width
            // 100, x 0 gives left 0 and right 102, covering the text; x 1 gives 102 to 202,
            // outside it. So the defaults go from hidden to fully shown.
            rect.set(fromX * (textStickView.getWidth() + 2f), fromY * (textStickView.getHeight() + 2f), (fromX + 1f) * textStickView.getWidth() + 2f, (fromY + 1f) * textStickView.getHeight() + 2f);
        }else if (playTime > endTime){
            rect.set(toX * (textStickView.getWidth() + 2f), toY * (textStickView.getHeight() + 2f), (toX + 1f) * textStickView.getWidth() + 2f, (toY + 1f) * textStickView.getHeight() + 2f);
        }else {
            // Between the start and end times, both fractions pass through the inherited
            // timingFunction with this progress.
            float progress = (playTime - startTime) / (endTime - startTime);
            float primaryFromX = timingFunction(fromX, toX, progress);
            float primaryFromY = timingFunction(fromY, toY, progress);
            rect.set(primaryFromX * (textStickView.getWidth() + 2f), primaryFromY * (textStickView.getHeight() + 2f), (primaryFromX + 1f) * textStickView.getWidth() + 2f,(primaryFromY + 1f) * textStickView.getHeight() + 2f);
        }
        textStickView.invalidate();
    }

    @Override
    public void resetInitial() {
        if (this.textStickView == null){
            return;
        }
        // An empty rectangle erases nothing, so the text is fully visible at rest.
        rect.set(0,0,0,0);
        textStickView.invalidate();
    }
}
