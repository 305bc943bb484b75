package com.garviria.animatedstory.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.prilaren.instories.util.DisplayUtils;

/**
 * One cell of the music crop panel's sound wave: vertical lines, PCM_LINE_WIDTH apart, centred on
 * the view's middle line. A full cell is CELL_WIDTH wide.
 */
public class PcmView extends View {

    public static final float PCM_LINE_WIDTH = DisplayUtils.dpToPx(2.0f);
    public static final int CELL_WIDTH = DisplayUtils.dpToPx(100.0f);

    private float[] lines;
    private final Paint paint;

    public PcmView(Context context) {
        super(context);
        paint = new Paint();
        paint.setColor(0xffffffff);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(PCM_LINE_WIDTH / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (lines == null) {
            return;
        }
        canvas.translate(0, getHeight() / 2f);
        canvas.drawLines(lines, 0, lines.length, paint);
    }

    /**
     * Four floats per line: x0, y0, x1, y1.
     */
    public void setLines(float[] lines) {
        this.lines = lines;
        invalidate();
    }
}
