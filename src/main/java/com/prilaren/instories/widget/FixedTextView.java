/*
 * Draws a string fitted into a fixed number of lines by shrinking the text size until a
 * StaticLayout of the text wraps into no more than mMaxLine lines, then centres the result. Only
 * the six-argument constructor runs init, which stores the text, line limit, box size and
 * typeface. getTextSize sizes against those stored dimensions in whole-pixel steps, while onDraw
 * repeats the search against the canvas size in steps of 0.1.
 */
package com.prilaren.instories.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.prilaren.instories.manager.FontManager;

public class FixedTextView extends View {
    private String mText;
    private TextPaint mPaint;
    /**
     * Set to -1 by init, which the loops treat as no lower bound, so shrinking continues until the
     * line limit is met.
     */
    private float mMinTextSize;
    private int mMaxLine, mTextColor;
    private int width, height;

    public FixedTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public FixedTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public FixedTextView(Context context, int maxLine, String text, int width, int height, String fontPath) {
        super(context);
        init(context, null, maxLine, text, width, height, fontPath);
    }

    private void init(Context context, AttributeSet attrs, int maxLine, String text, int width, int height, String fontPath) {
        mMaxLine = maxLine;
        mMinTextSize = -1;
        mText = text;
        this.width = width;
        this.height = height;
        mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // Both getTextSize and onDraw overwrite this size before any layout is built.
        mPaint.setTextSize(mMinTextSize);
        mPaint.setStyle(Paint.Style.FILL);
        Typeface typeface = FontManager.getInstance().getTypeface(fontPath);
        mPaint.setTypeface(typeface);
    }

    public float getTextSize() {
        int measuredWidth = width;
        int measuredHeight = height;
        //减去内边距
        int availableWidth = (int) Math.floor(measuredWidth - getPaddingLeft() - getPaddingRight());
        int availableHeight = (int) Math.floor(measuredHeight - getPaddingTop() - getPaddingBottom());
        int height = (int) Math.floor(availableHeight / mMaxLine);
        // The search starts from the available height in pixels; e.g. a 120 px tall box with 10 px
        // padding top and bottom starts at 100.
        float maxSize = Math.max(mMinTextSize, availableHeight);

        float targetTextSize = maxSize;
        StaticLayout staticLayout;
        do {
            mPaint.setTextSize(targetTextSize);
            staticLayout = new StaticLayout(mText, mPaint, availableWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            // The decrement happens after each layout, so the value returned is one below the last
            // size tried: if 2 lines first fit at 40, the result is 39.
            targetTextSize--;
        } while ((mMinTextSize == -1 || targetTextSize > mMinTextSize) && staticLayout.getLineCount() > mMaxLine);
        return targetTextSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Sizes come from the canvas here, not from the width and height given to the constructor,
        // so the two methods can choose different sizes.
        int measuredWidth = canvas.getWidth();
        int measuredHeight = canvas.getHeight();
        //减去内边距
        int availableWidth = (int) Math.floor(measuredWidth - getPaddingLeft() - getPaddingRight());
        int availableHeight = (int) Math.floor(measuredHeight - getPaddingTop() - getPaddingBottom());
        int availableRow = (int) Math.floor(availableHeight / mMaxLine);
        float maxSize = Math.max(mMinTextSize, availableHeight);
        float targetTextSize = maxSize;
        StaticLayout staticLayout;
        do {
            mPaint.setTextSize(targetTextSize);
            staticLayout = new StaticLayout(mText, mPaint, availableWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            targetTextSize -= 0.1f;
        } while ((mMinTextSize == -1 || targetTextSize > mMinTextSize) && staticLayout.getLineCount() > mMaxLine);

        if (mMinTextSize != -1 && (targetTextSize <= mMinTextSize && staticLayout.getLineCount() > mMaxLine)) {
            int realLastLineY = staticLayout.getLineForVertical(availableHeight);
            int lastLineY = Math.min(realLastLineY, staticLayout.getLineCount());

            int index = mText.length();
            do {
                index--;
            } while (
                    new StaticLayout(mText.substring(0, index), mPaint, availableWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false).getLineCount() > lastLineY);
            String content = mText.substring(0, --index) + "…";
            staticLayout = new StaticLayout(content, mPaint, availableWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        }

        // For the horizontal offset, the text is measured as one run; when it is narrower than the
        // box, half the spare width is added. E.g. 200 px available and 120 px text bounds give a
        // 40 px shift.
        float w = getPaddingLeft();
        Rect bounds = new Rect();
        String text = staticLayout.getText().toString();
        mPaint.getTextBounds(text, 0, text.length(), bounds);
        if (bounds.width() < availableWidth) {
            double gap = Math.floor(availableWidth - bounds.width()) / 2;
            w += gap;
        }
        // The vertical offset centres the whole layout in the padded area; e.g. 100 px available
        // and a 60 px layout move it down by the top padding plus 20.
        canvas.translate(w, getPaddingTop() + (availableHeight - staticLayout.getHeight()) / 2.0f);
        staticLayout.draw(canvas);
    }
}
