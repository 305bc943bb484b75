/*
 * Animates text as if it were being typed. onInitLayout splits the StaticLayout into Line objects
 * and creates one MyChar per character, each holding the horizontal span typed so far on its line
 * for the current alignment, and it also derives a per-character step time. onDrawText uses the
 * local time to pick a phase: a cursor before the first character, then one more character per
 * step with earlier lines drawn whole, then the full text with a blinking cursor. The cursor Path
 * and stroke Paint are reused every frame and the Path is reset after each draw. onInitLayout must
 * run before onDrawText, because it creates the lists, the Paint and the Path.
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

public class TypeText2Animation extends BaseAnimTextAnimation {

    /**
     * Non-empty layout lines, and one entry per character of them in reading order; a character's
     * index in myChars is the step at which it appears.
     */
    private List<Line> lines;
    private List<MyChar> myChars;
    private long charTime;

    /**
     * Layout line index of the character being typed; beginChar counts the characters in the lines
     * drawn whole before it, so the current line's substring length can be found.
     */
    private int lineNum;
    private int beginChar;
    /**
     * Starting x for each line's span, chosen by alignment in onInitLayout and defaulting to the
     * view's centre until then.
     */
    private float beginWidth;
    private float endWidth;

    private Paint paintLine;

    private Path path;

    public TypeText2Animation(View view, long duration) {
        super(view, duration);
        beginWidth = width / 2;
        endWidth = width / 2;
        lineNum = 0;
        beginChar = 0;
    }

    /**
     * Grows a span from the starting x, one character at a time: ALIGN_NORMAL moves only the right
     * edge, ALIGN_OPPOSITE only the left, and ALIGN_CENTER moves both by half the width. Begin is
     * where the typed prefix is drawn and end is where the cursor sits; for example, centred at
     * 300 with 20 px chars, after three chars begin is 270 and end is 330. Begin and end are local
     * copies, so the span restarts for each line.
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
            // Empty lines get no Line or MyChar, but the layout index i is still what is stored as
            // each character's lineNum.
            if (layout.getLineStart(i) == layout.getLineEnd(i)) {
                continue;
            }
            Line line = new Line(layout, i, textOrigin);
            lines.add(line);
            addMyChar(line, i);
        }
        paintLine = new Paint();
        paintLine.setColor(Color.BLACK);
        paintLine.setStyle(Paint.Style.STROKE);
        paintLine.setStrokeWidth(5);

        path = new Path();
        // Typing fills about 80% of the duration, split over the characters plus one leading
        // cursor step, then clamped to 1–250 ms; for example, 3000 ms and 9 chars give 3000*0.8/10
        // = 240 ms, while 4 chars give 480 ms, clamped to 250.
        charTime = (long) (getDuration() * 0.8f / (myChars.size() + 1));
        charTime = Math.max(1, Math.min(charTime, 250));

        // Reset so that a fresh layout starts typing from the first line.
        lineNum = 0;
        beginChar = 0;
    }

    @Override
    protected void onDrawText(Canvas canvas) {
        if (myChars.size() <= 0)
            return;
        long localTime = getLocalTime();
        // Once the duration has passed, every line is drawn whole and no cursor is shown.
        if (localTime >= getDuration()) {
            for (Line line : lines) {
                canvas.drawText(line.chars.toString(), line.charX[0], line.baseline, textPaint);
            }
            return;
        }

        // During the first step only a cursor is drawn, 2 px left of where the first character
        // will start, spanning the line's top to bottom.
        if (localTime <= charTime) {
            path.moveTo(myChars.get(0).beginWidth - 2, myChars.get(0).top);
            path.lineTo(myChars.get(0).beginWidth - 2, myChars.get(0).bottom);
            // The cursor takes the text colour, replacing the black set at init.
            paintLine.setColor(textPaint.getColor());
            canvas.drawPath(path, paintLine);
            path.reset();
            return;
        }

        // Typing runs until charTime*(n+1), and step k (from 0) shows characters 0..k; for
        // example, at localTime 2.5*charTime, charNum is 1 and two characters are visible.
        if (localTime < charTime + charTime * myChars.size()) {
            beginChar = 0;
            int charNum = (int) ((localTime - charTime) / charTime);
            charNum = Math.max(0, Math.min((myChars.size() - 1), charNum));

            if (lineNum != myChars.get(charNum).lineNum) {
                lineNum = myChars.get(charNum).lineNum;
            }

            // Earlier lines are drawn whole, and beginChar sums their charX lengths to turn the
            // global charNum into an offset within the current line.
            for (int i = 0; i < lineNum; i++) {
                canvas.drawText(lines.get(i).chars.toString(), lines.get(i).charX[0], lines.get(i).baseline, textPaint);
                beginChar += lines.get(i).charX.length;
            }

            // Draws the current line's prefix from its span's left edge, which moves left as
            // characters are added for centred or opposite alignment.
            if (lineNum < lines.size() && myChars.size() > 0)
                canvas.drawText(lines.get(lineNum).chars, 0, charNum + 1 - beginChar, myChars.get(charNum).beginWidth, myChars.get(charNum).baseline, textPaint);

        } else {
            // Between the end of typing and the end of the duration, all text stays on screen.
            for (Line line : lines) {
                canvas.drawText(line.chars.toString(), line.charX[0], line.baseline, textPaint);
            }
        }

        // cursor after the current char; blinks once typing has finished
        int charNum = (int) ((localTime - charTime) / charTime);
        // While typing, the cursor is always drawn; afterwards it shows only in even 200 ms
        // periods of the local time, and the clamp keeps charNum on the last character so the
        // cursor sits after the full text.
        if (charNum < myChars.size() - 1 || localTime / 200 % 2 == 0) {
            charNum = Math.min(Math.max(charNum, 0), myChars.size() - 1);
            path.moveTo(myChars.get(charNum).endWidth + 2, myChars.get(charNum).top);
            path.lineTo(myChars.get(charNum).endWidth + 2, myChars.get(charNum).bottom);
            paintLine.setColor(textPaint.getColor());
            canvas.drawPath(path, paintLine);
            path.reset();
        }

    }

    /**
     * One character's box taken from its Line, plus the span of its line typed up to and including
     * it; width, lineNum, top, bottom, baseline and the span are what the animation reads.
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
