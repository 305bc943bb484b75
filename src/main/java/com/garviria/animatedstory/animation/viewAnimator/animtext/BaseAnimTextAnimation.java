package com.garviria.animatedstory.animation.viewAnimator.animtext;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

import com.garviria.animatedstory.animation.viewAnimator.ViewAnimator;
import com.garviria.animatedstory.view.TextStickView;

/**
 * Base of the animations that draw the sticker's text themselves, frame by frame. It takes over
 * the text view's drawing, lays the text out again in a StaticLayout with the view's paint,
 * alignment and spacing (onInitLayout), then asks the subclass to draw the frame for the current
 * local time (onDrawText). Times given to subclasses are milliseconds; the animation loops over
 * getDuration().
 */
public abstract class BaseAnimTextAnimation extends ViewAnimator {

    protected TextPaint textPaint;
    protected float width;
    protected float height;
    protected float paddingLeft;
    protected float paddingTop;
    protected Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    /**
     * Bounds of the laid-out text within the view.
     */
    protected RectF textBounds = new RectF();
    /**
     * Where the layout's (0, 0) sits in the view.
     */
    protected PointF textOrigin = new PointF();

    private CharSequence layoutText;
    private float layoutTextSize;
    private int layoutWidth;
    private int layoutColor;

    public BaseAnimTextAnimation(View view, long duration) {
        super(view, null, duration, 1f);
        if (textStickView != null) {
            width = textStickView.getWidth();
            height = textStickView.getHeight();
            textStickView.setCustomeTextDraw(new TextStickView.SimpleCustomeTextDraw() {
                @Override
                public void onDraw(Canvas canvas, TextStickView stick) {
                    if (stick.getLayout() == null) {
                        return;
                    }
                    ensureLayout(stick);
                    onDrawText(canvas);
                }
            });
            textStickView.invalidate();
        }
    }

    /**
     * Lays the text out again when its text, size, colour or width changed since the last frame.
     */
    private void ensureLayout(TextStickView stick) {
        Layout viewLayout = stick.getLayout();
        CharSequence text = stick.getText() == null ? "" : stick.getText().toString();
        int layoutW = viewLayout.getWidth();
        if (textPaint != null && text.equals(layoutText) && layoutW == layoutWidth
                && stick.getTextSize() == layoutTextSize && stick.getCurrentTextColor() == layoutColor) {
            return;
        }
        layoutText = text;
        layoutWidth = layoutW;
        layoutTextSize = stick.getTextSize();
        layoutColor = stick.getCurrentTextColor();

        textPaint = new TextPaint(stick.getPaint());
        textPaint.setColor(layoutColor);
        width = stick.getWidth();
        height = stick.getHeight();
        paddingLeft = stick.getCompoundPaddingLeft();
        paddingTop = stick.getExtendedPaddingTop();
        alignment = viewLayout.getAlignment();

        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, Math.max(layoutW, 1))
                .setAlignment(alignment)
                .setLineSpacing(stick.getLineSpacingExtra(), stick.getLineSpacingMultiplier())
                .setIncludePad(stick.getIncludeFontPadding())
                .build();
        float top = paddingTop;
        if (layout.getHeight() < height - paddingTop - stick.getExtendedPaddingBottom()) {
            // The view centres its text vertically when it is taller than the text.
            top = paddingTop + (height - paddingTop - stick.getExtendedPaddingBottom() - layout.getHeight()) / 2f;
        }
        textOrigin.set(paddingLeft, top);
        float left = Float.MAX_VALUE;
        float right = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            left = Math.min(left, layout.getLineLeft(i));
            right = Math.max(right, layout.getLineRight(i));
        }
        if (layout.getLineCount() == 0) {
            left = 0;
        }
        textBounds.set(paddingLeft + left, top, paddingLeft + right, top + layout.getHeight());
        onInitLayout(layout);
    }

    protected abstract void onInitLayout(StaticLayout layout);

    protected abstract void onDrawText(Canvas canvas);

    /**
     * Length of one loop in milliseconds.
     */
    protected long getDuration() {
        return duration / 1000;
    }

    /**
     * Time into the loop, in milliseconds.
     */
    protected long getLocalTime() {
        return (long) (playTime / 1000);
    }

    /**
     * Progress of the span [begin, end] ms at the current time, clamped to 0..1.
     */
    protected float progress(float begin, float end) {
        float p = (getLocalTime() - begin) / Math.max(1f, end - begin);
        return Math.max(0f, Math.min(1f, p));
    }

    /**
     * Draws character i of the line, moved by (dx, dy).
     */
    protected void drawChar(Canvas canvas, Line line, int i, float dx, float dy, android.graphics.Paint paint) {
        canvas.drawText(line.chars, i, i + 1, line.charX[i] + dx, line.baseline + dy, paint);
    }

    /**
     * Draws the whole line, moved by (dx, dy).
     */
    protected void drawLine(Canvas canvas, Line line, float dx, float dy, android.graphics.Paint paint) {
        if (line.chars.length() == 0) {
            return;
        }
        canvas.drawText(line.chars, 0, line.chars.length(), line.charX[0] + dx, line.baseline + dy, paint);
    }

    @Override
    protected void onUpdate() {
        if (textStickView != null) {
            textStickView.invalidate();
        }
    }

    @Override
    public void resetInitial() {
        if (textStickView != null) {
            textStickView.invalidate();
        }
    }
}
