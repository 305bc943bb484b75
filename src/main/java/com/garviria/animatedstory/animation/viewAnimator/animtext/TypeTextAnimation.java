/*
 * Animates text being typed, with a white underscore cursor. onInitLayout splits the StaticLayout
 * into Line objects and per-character MyChar spans for the current alignment, then spreads the
 * duration, minus a fixed 1200 ms tail, evenly over the characters. onDrawText picks a phase from
 * the local time: a brief underscore at the centre, then one more character per step with earlier
 * lines drawn whole and a flashing underscore after the latest character, and finally the full
 * text with no cursor. The Path is reused and reset each time it is drawn, and onInitLayout must
 * run before onDrawText.
 */
package com.garviria.animatedstory.animation.viewAnimator.animtext;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Layout;
import android.text.StaticLayout;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class TypeTextAnimation extends BaseAnimTextAnimation {

    private List<Line> lines;
    private List<MyChar> myChars;
    private long charTime;
    private int lineNum;
    private int beginChar;

    /**
     * Tail in ms excluded from the typing time; onDrawText also shows the full text for this tail
     * plus 100 ms.
     */
    private long lastFrameTime = 1200;

    private Paint paintLine;
    private float beginWidth;
    private float endWidth;

    private Path path;

    public TypeTextAnimation(View view, long duration) {
        super(view, duration);
        beginWidth = width / 2;
        endWidth = width / 2;
        lineNum = 0;
        beginChar = 0;
    }

    /**
     * Grows a span per character from the line's starting x: only the right edge for ALIGN_NORMAL,
     * only the left edge for ALIGN_OPPOSITE, and both by half for ALIGN_CENTER; begin and end
     * restart for each line.
     */
    public void addMyChar(Line line, int lineNum) {
        float begin = beginWidth;
        float end = endWidth;
        for (int i = 0; i < line.endIndex - line.startIndex; i++) {
            MyChar myChar = new MyChar(line, i, lineNum);
            if (alignment == Layout.Alignment.ALIGN_NORMAL) {
                end += myChar.width;
            } else if (alignment == Layout.Alignment.ALIGN_OPPOSITE) {
                begin -= myChar.width;
            } else if (alignment == Layout.Alignment.ALIGN_CENTER) {
                begin -= myChar.width / 2;
                end += myChar.width / 2;
            }
            myChar.setBeginWidth(begin);
            myChar.setEndWidth(end);
            myChars.add(myChar);
        }
    }

    @Override
    protected void onInitLayout(StaticLayout layout) {
        // Starting x for each line is the left padding, the right of textBounds, or the view's
        // centre.
        if (alignment == Layout.Alignment.ALIGN_NORMAL) {
            beginWidth = paddingLeft;
            endWidth = paddingLeft;
        } else if (alignment == Layout.Alignment.ALIGN_OPPOSITE) {
            beginWidth = textBounds.right;
            endWidth = textBounds.right;
        } else if (alignment == Layout.Alignment.ALIGN_CENTER) {
            beginWidth = width / 2;
            endWidth = width / 2;
        }
        lines = new ArrayList<>();
        myChars = new ArrayList<>();
        for (int i = 0; i < layout.getLineCount(); i++) {
            // Empty lines get no entries, but the layout index i is still stored as each
            // character's lineNum.
            if (layout.getLineStart(i) == layout.getLineEnd(i)) {
                continue;
            }
            Line line = new Line(layout, i, textOrigin);
            lines.add(line);
            addMyChar(line, i);
        }
        paintLine = new Paint();
        paintLine.setColor(Color.WHITE);
        paintLine.setStyle(Paint.Style.STROKE);
        paintLine.setStrokeWidth(5);

        path = new Path();
        // No clamp is applied here; for example, 5000 ms and 38 characters give (5000-1200)/38 =
        // 100 ms per character.
        charTime = (long) ((getDuration() - lastFrameTime) * 1.0f / myChars.size());
        lineNum = 0;
        beginChar = 0;
    }

    @Override
    protected void onDrawText(Canvas canvas) {
        long localTime = getLocalTime();

        // With 5000 ms this branch takes over from 3700 ms, so the full text is shown with no
        // cursor for the last 1300 ms.
        if (localTime >= getDuration() - lastFrameTime - 100) {
            for (Line line : lines) {
                canvas.drawText(line.chars.toString(), line.charX[0], line.baseline, textPaint);
            }
            return;
        }

        // In the first 10 ms a 20 px underscore centred on the view sits on the first baseline,
        // drawn only after 5 ms; with no characters nothing is drawn.
        if (localTime <= 10) {
            if (myChars.isEmpty())
                return;
            path.moveTo(width / 2 - 10, myChars.get(0).baseline);
            path.lineTo(width / 2 + 10, myChars.get(0).baseline);
            if (localTime > 5)
                canvas.drawPath(path, paintLine);
            path.reset();
            return;
        }


        // Step k starts at 10 + k*charTime and shows characters 0..k; for example, at 255 ms with
        // charTime 100, charNum is 2.
        if (localTime < 10 + charTime * myChars.size()) {
            beginChar = 0;
            int charNum = (int) ((localTime - 10) / charTime);
            charNum = Math.max(0, Math.min((myChars.size() - 1), charNum));
            if (myChars.size() <= 0)
                return;
            if (lineNum != myChars.get(charNum).lineNum) {
                lineNum = myChars.get(charNum).lineNum;
            }

            // Earlier lines are drawn whole, while beginChar sums their charX lengths to make
            // charNum an offset within the current line.
            for (int i = 0; i < lineNum; i++) {
                canvas.drawText(lines.get(i).chars.toString(), lines.get(i).charX[0], lines.get(i).baseline, textPaint);
                beginChar += lines.get(i).charX.length;
            }

            // The prefix is drawn from the span's left edge, so centred and opposite-aligned text
            // grows outward or leftward from its anchor.
            if (lineNum < lines.size() && myChars.size() > 0)
                canvas.drawText(lines.get(lineNum).chars, 0, charNum + 1 - beginChar, myChars.get(charNum).beginWidth, myChars.get(charNum).baseline, textPaint);
            // underscore cursor, shown on every other char step
            if (localTime / charTime % 2 == 0) {
                // The underscore runs 20 px right from the span's right edge, on the baseline.
                path.moveTo(myChars.get(charNum).endWidth, myChars.get(charNum).baseline);
                path.lineTo(myChars.get(charNum).endWidth + 20, myChars.get(charNum).baseline);
                canvas.drawPath(path, paintLine);
                path.reset();
            }

        } else {
            // Between the typing window and the tail, every line is drawn whole.
            for (Line line : lines) {
                canvas.drawText(line.chars.toString(), line.charX[0], line.baseline, textPaint);
            }
        }

    }

    /**
     * One character's box taken from its Line, plus its line's typed span; width, lineNum,
     * baseline and the span are what this animation reads.
     */
    public static class MyChar {
        private char mChar;
        private float left;
        private float top;
        private float right;
        private float bottom;
        private float width;
        private float baseline;
        private int lineNum;
        private float beginWidth;
        private float endWidth;

        /**
         * Leaves width, lineNum and the span at zero.
         */
        public MyChar(char c, float left, float top, float right, float bottom, float baseline) {
            mChar = c;
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.baseline = baseline;
        }

        public MyChar(Line line, int i, int lineNum) {
            mChar = line.chars.charAt(i);
            left = line.charX[i];
            top = line.top;
            right = line.charX[i] + line.charWidth[i];
            width = line.charWidth[i];
            bottom = line.bottom;
            baseline = line.baseline;
            this.lineNum = lineNum;
        }

        public void setBeginWidth(float begin) {
            beginWidth = begin;
        }

        public void setEndWidth(float end) {
            endWidth = end;
        }
    }

}
