/*
 * Draws a waveform as line segments around a horizontal centre line, shifted right by
 * AttachViewHolder.MARGIN.
 */
package com.garviria.animatedstory.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.garviria.animatedstory.attachment.AttachViewHolder;
import com.prilaren.instories.util.DisplayUtils;

public class AttachPcmView extends View {

    public static final float PCM_LINE_WIDTH = DisplayUtils.dpToPx(2.0f);

    /**
     * Flat x0, y0, x1, y1 groups in Canvas.drawLines format, measured from the left margin and the
     * vertical centre.
     */
    private float[] lines;
    private Paint paint;

    public AttachPcmView(Context context) {
        super(context);
    }

    public AttachPcmView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (lines == null) {
            return;
        }
        // The paint is built on the first draw that has data and reused after that.
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xff3c61d4);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(PCM_LINE_WIDTH);
        }
        canvas.translate(AttachViewHolder.MARGIN, getHeight() / 2);
        canvas.drawLines(lines, 0, lines.length, paint);

        // The baseline runs from the left margin to the same margin short of the right edge.
        canvas.drawLine(0, 0, getWidth() - AttachViewHolder.MARGIN * 2, 0, paint);
    }

    /**
     * Keeps the given array and schedules a redraw; null clears the drawing, baseline included.
     */
    public void setLines(float[] lines) {
        this.lines = lines;
        invalidate();
    }

}
