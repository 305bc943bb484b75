package com.garviria.animatedstory.animation.viewAnimator.animtext;

import android.graphics.PointF;
import android.text.Layout;

/**
 * One laid-out line of the animated text, in the text view's coordinates: its characters (without
 * the line break), each character's x and width, and the line's top, bottom and baseline.
 */
public class Line {
    public int startIndex;
    public int endIndex;
    public CharSequence chars;
    public float[] charX;
    public float[] charWidth;
    public float top;
    public float bottom;
    public float baseline;
    public float left;
    public float right;

    public Line(Layout layout, int line, PointF origin) {
        CharSequence text = layout.getText();
        startIndex = layout.getLineStart(line);
        endIndex = layout.getLineEnd(line);
        // The line break belongs to no glyph; it is left out unless it is all the line holds.
        while (endIndex - 1 > startIndex && text.charAt(endIndex - 1) == '\n') {
            endIndex--;
        }
        chars = text.subSequence(startIndex, endIndex);
        int count = endIndex - startIndex;
        charX = new float[count];
        charWidth = new float[count];
        for (int i = 0; i < count; i++) {
            charX[i] = origin.x + layout.getPrimaryHorizontal(startIndex + i);
            charWidth[i] = layout.getPaint().measureText(text, startIndex + i, startIndex + i + 1);
        }
        top = origin.y + layout.getLineTop(line);
        bottom = origin.y + layout.getLineBottom(line);
        baseline = origin.y + layout.getLineBaseline(line);
        left = count > 0 ? charX[0] : origin.x + layout.getLineLeft(line);
        right = count > 0 ? charX[count - 1] + charWidth[count - 1] : left;
    }

    public float centerX() {
        return (left + right) / 2f;
    }
}
