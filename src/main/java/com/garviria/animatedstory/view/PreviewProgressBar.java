/*
 * Draws a story-style progress bar made of segmentCount pill-shaped segments with 1dp gaps between
 * them: grey tracks first, then white fill over them. Progress is one fraction for the whole bar,
 * from 0 to 1, split evenly across the segments. Both setters redraw via postInvalidate.
 */
package com.garviria.animatedstory.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.prilaren.instories.util.DisplayUtils;

public class PreviewProgressBar extends View {

    private static final String TAG = "PreviewProgressBar";
    private Paint bgPaint;
    private Paint progressPaint;

    private float progress;
    private int segmentCount = 1;

    public PreviewProgressBar(Context context) {
        this(context, null);
    }

    public PreviewProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(Color.parseColor("#cccccc"));

        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(Color.parseColor("#ffffff"));
    }

    @Override
    public void onDraw(Canvas canvas) {
        drawBg(canvas);
        drawProgress(canvas);
    }

    private void drawProgress(Canvas canvas) {

        // Each segment covers 1/segmentCount of the progress and gets an equal share of the width
        // left after the (segmentCount - 1) gaps.
        float splitProgress = 1.0f / segmentCount;
        float splitWidth = (getWidth() - (segmentCount - 1.0f) * DisplayUtils.dpToPx(1)) / segmentCount;

        for (int i = 0; i < segmentCount; i++) {
            // Example: three segments, progress 0.5: segment 0 fills fully (cur capped at 0.333),
            // segment 1 fills half (cur 0.167), and segment 2 is skipped because 0.5 < 0.667.
            if (progress >= i * splitProgress) {
                float left = i * (splitWidth + DisplayUtils.dpToPx(1));
                float cur = Math.min(progress - i * splitProgress, splitProgress);
                // A corner radius of half the height gives each fill rounded ends like the grey
                // track beneath it.
                canvas.drawRoundRect(left, 0, left + splitWidth * (cur / splitProgress), getHeight(), getHeight() / 2f, getHeight() / 2f, progressPaint);
            }
        }
    }

    private void drawBg(Canvas canvas) {
        float splitWidth = (getWidth() - (segmentCount - 1.0f) * DisplayUtils.dpToPx(1)) / segmentCount;
        for (int i = 0; i < segmentCount; i++) {
            float left = i * (splitWidth + DisplayUtils.dpToPx(1));
            canvas.drawRoundRect(left, 0, left + splitWidth, getHeight(), getHeight() / 2f, getHeight() / 2f, bgPaint);
        }
    }

    public void updateProgress(float progress) {
        this.progress = progress;

        // postInvalidate lets progress be pushed from a thread other than the UI thread.
        postInvalidate();
    }

    /**
     * Sets how many segments the bar is split into; the drawing divides by this value.
     */
    public void setSegmentCount(int segmentCount) {
        this.segmentCount = segmentCount;
        postInvalidate();
    }
}
