/*
 * Draws an open-bottom frame made of a left edge, a top edge and a right edge, each a one-dp
 * anti-aliased stroke. The color starts from an app resource and can be changed at runtime with
 * setColor, which repaints the view.
 */
package com.garviria.animatedstory.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.garviria.instories.R;
import com.prilaren.utils.AppContextHolder;
import com.prilaren.instories.util.DisplayUtils;

public class BuddleLineView extends View {

    private Paint paint;

    /**
     * Read once, at construction, from the application-wide context, so it is in place before init
     * builds the paint from it.
     */
    private int color = ContextCompat.getColor(AppContextHolder.appContext, R.color.attach_text);

    public BuddleLineView(Context context) {
        this(context, null);
    }

    public BuddleLineView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BuddleLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Stroke style matters: without it the paint would fill, and drawLine draws nothing with a
     * fill-only paint.
     */
    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DisplayUtils.dpToPx(1.0F));
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The left and right lines sit on x=0 and x=getWidth(), so half of each stroke's width
        // lies outside the view's bounds.
        canvas.drawLine(0, 0, 0, getHeight(), paint);
        canvas.drawLine(0, 0, getWidth(), 0, paint);
        canvas.drawLine(getWidth(), 0, getWidth(), getHeight(), paint);
    }

    public void setColor(int color) {
        this.color = color;
        // Both the field and the paint are updated, and invalidate schedules onDraw so the new
        // color appears.
        paint.setColor(color);
        invalidate();
    }
}
