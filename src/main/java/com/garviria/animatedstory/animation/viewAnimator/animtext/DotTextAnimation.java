/*
 * Grows a filled dot at the centre of the text block, then stretches the text sideways out of that
 * centre from zero width to full width while the dot fades. onInitLayout builds the non-empty
 * lines and gives the dot the text colour; after that, each frame only changes the dot's alpha.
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
 * A dot grows in the middle of the text, then the text spreads out of it sideways while the dot fades.
 */
public class DotTextAnimation extends BaseAnimTextAnimation {

    private List<Line> lines;
    private Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DotTextAnimation(View view, long duration) {
        super(view, duration);
    }

    @Override
    protected void onInitLayout(StaticLayout layout) {
        lines = new ArrayList<>();
        for (int i = 0; i < layout.getLineCount(); i++) {
            // A line whose start equals its end holds no characters, so it is skipped and never
            // becomes a Line.
            if (layout.getLineStart(i) == layout.getLineEnd(i)) {
                continue;
            }
            lines.add(new Line(layout, i, textOrigin));
        }
        dotPaint.setColor(textPaint.getColor());
    }

    @Override
    protected void onDrawText(Canvas canvas) {
        float grow = easeOutCubic(0f, 1f, progress(0, 300));
        float spread = easeOutCubic(0f, 1f, progress(300, 1000));
        float cx = textBounds.centerX();
        float cy = textBounds.centerY();
        float radius = textPaint.getTextSize() * 0.3f * grow;
        // Alpha falls as the text spreads: at spread 0.5 it is (int) (255 * 0.5) = 127, and at 1
        // it is 0.
        dotPaint.setAlpha((int) (255 * (1f - spread)));
        // The dot is skipped once it is fully faded, and the text is skipped while its horizontal
        // scale would be zero.
        if (spread < 1f) {
            canvas.drawCircle(cx, cy, radius, dotPaint);
        }
        if (spread > 0f) {
            int save = canvas.save();
            // Scaling only x by spread about the centre makes each point sit that fraction of the
            // way from the centre to its place; at 0.5 it is halfway.
            canvas.scale(spread, 1f, cx, cy);
            for (Line line : lines) {
                drawLine(canvas, line, 0, 0, textPaint);
            }
            canvas.restoreToCount(save);
        }
    }
}
