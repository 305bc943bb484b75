/*
 * Traces a rectangle around the padded text block clockwise from its top-left corner, showing more
 * of the outline each frame, while the text fades in through a copy of the text paint. The outline
 * is rebuilt from the current text bounds on every frame and measured. The piece from length 0 up
 * to the drawn fraction is copied into the reused framePath and stroked.
 */
package com.garviria.animatedstory.animation.viewAnimator.animtext;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.StaticLayout;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A rectangle frame is drawn around the text, its outline running clockwise from the top-left corner, while the text fades in.
 */
public class FrameTextAnimation extends BaseAnimTextAnimation {

    private List<Line> lines;
    private Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint fadePaint;
    private Path framePath = new Path();
    private android.graphics.PathMeasure measure = new android.graphics.PathMeasure();

    public FrameTextAnimation(View view, long duration) {
        super(view, duration);
    }

    @Override
    protected void onInitLayout(StaticLayout layout) {
        lines = new ArrayList<>();
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineStart(i) == layout.getLineEnd(i)) {
                continue;
            }
            lines.add(new Line(layout, i, textOrigin));
        }
        framePaint.setColor(textPaint.getColor());
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(Math.max(2f, textPaint.getTextSize() / 15f));
        fadePaint = new Paint(textPaint);
    }

    @Override
    protected void onDrawText(Canvas canvas) {
        float draw = progress(0, 800);
        float pad = textPaint.getTextSize() * 0.3f;
        Path outline = new Path();
        // A clockwise rectangle added with addRect starts at the top-left corner and runs along
        // the top edge first, so the trace starts there.
        outline.addRect(textBounds.left - pad, textBounds.top - pad, textBounds.right + pad, textBounds.bottom + pad, Path.Direction.CW);
        // With forceClosed true, the closing edge is measured as well, so the length is the full
        // perimeter.
        measure.setPath(outline, true);
        // framePath is reused from frame to frame, so it must be cleared first, or pieces from
        // earlier frames would stay in it.
        framePath.reset();
        // For a 200 × 100 box the perimeter is 600, so at draw 0.5 the segment covers the top edge
        // and the right edge, 300 in all.
        measure.getSegment(0, measure.getLength() * draw, framePath, true);
        canvas.drawPath(framePath, framePaint);
        fadePaint.setAlpha((int) (Color.alpha(textPaint.getColor()) * progress(200, 900)));
        for (Line line : lines) {
            drawLine(canvas, line, 0, 0, fadePaint);
        }
    }
}
