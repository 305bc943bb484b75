/*
 * Horizontal ruler that the user drags or flings to pick an angle, and it reports that angle as a
 * float degree through Callback. The position lives in two fields: offsetStart is the committed
 * pixel offset and moveDx is the uncommitted drag or fling delta. Their sum shifts every tick in
 * onDraw and feeds getDegree. onTouchEvent updates moveDx while dragging, commits it on release
 * and may start a Scroller fling, which computeScroll advances frame by frame and commits when it
 * ends. Both paths clamp the sum to the startNum..endNum range and snap it to zero when it is
 * within half a degree.
 */
package com.prilaren.instories.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import androidx.annotation.Nullable;

import com.prilaren.instories.util.DisplayUtils;

public class RulerView extends View {

    private static final int MAX_LINE_HEIGHT = DisplayUtils.dpToPx(27.0f);
    private static final int MIN_LINE_HEIGHT = DisplayUtils.dpToPx(17.0f);
    private static final int MAX_LINE_TOP = DisplayUtils.dpToPx(21.0f);
    /**
     * Short ticks start 10dp lower than long ones, so both end at 48dp (31+17 and 21+27) and share
     * a bottom edge; the indicator runs from 21dp to 60dp.
     */
    private static final int MIN_LINE_TOP = DisplayUtils.dpToPx(31.0f);
    private static final int INDICATOR_LINE_HEIGHT = DisplayUtils.dpToPx(39.0f);
    private static final int INDICATOR_LINE_TOP = DisplayUtils.dpToPx(21.0f);
    private static final int LINE_COLOR = Color.parseColor("#FFFFFFFF");
    private static final int INDICATOR_LINE_COLOR = Color.parseColor("#FF6060D8");
    private static final int TEXT_COLOR = Color.parseColor("#FFFFFFFF");
    private static final int LINE_WIDTH = DisplayUtils.dpToPx(1);
    private static final int LINE_SPACE = DisplayUtils.dpToPx(8);
    private static final int TEXT_SIZE = DisplayUtils.dpToPx(11);
    /**
     * Measured in degrees: a total offset whose degree is below 0.5 in magnitude snaps to exactly
     * zero.
     */
    private static final float MIN_ADSORPTION_DISTANCE = 0.5f;
    private int startNum = -90;
    private int endNum = 90;
    /**
     * Degrees per tick; with -90..90 and 3, tick indices run from -30 to 30, 61 ticks in all.
     */
    private int unitNum = 3;

    private int width;
    private Paint paint;
    private Paint textPaint;
    private float textHeight;
    /**
     * Committed pixel offset of the scale; a positive offset moves it right, which reads as a
     * negative degree.
     */
    private float offsetStart = 0;
    private float downX;
    /**
     * Pixel delta of the drag or fling in progress, not yet folded into offsetStart.
     */
    private float moveDx;
    private RectF rectF;
    private Callback callback;

    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private float minVelocityX;

    public RulerView(Context context) {
        this(context, null);
    }

    public RulerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * Converts the total pixel offset to degrees, negated so that dragging right lowers the value;
     * e.g. an offset of 2*LINE_SPACE gives -(2*3) = -6.
     */
    private float getDegree() {
        return - ((offsetStart + moveDx) / LINE_SPACE * unitNum);
    }

    private void initView(Context context, AttributeSet attrs) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(TEXT_COLOR);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(TEXT_SIZE);
        textPaint.setTypeface(Typeface.DEFAULT);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        textHeight = fm.descent - fm.ascent;

        rectF = new RectF();
        scroller = new Scroller(context);
        velocityTracker = VelocityTracker.obtain();
        minVelocityX = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Runs on each frame while a fling started by ACTION_UP is in progress; the postInvalidate
        // at the end keeps the frames coming.
        if (scroller.computeScrollOffset()) {
            if (scroller.getCurrX() != scroller.getFinalX()) {
                // The fling starts at (0,0), so getStartY() is 0 and moveDx is the distance flung
                // so far, on top of offsetStart.
                moveDx = scroller.getCurrX() - scroller.getStartY();
                // A total above 30*LINE_SPACE (below -90 degrees) pins to that limit and stops the
                // fling; the next branch mirrors this for the +90 limit.
                if (offsetStart + moveDx > -(float)startNum / unitNum * LINE_SPACE) {
                    moveDx = 0;
                    offsetStart = -(float)startNum / unitNum * LINE_SPACE;
                    scroller.forceFinished(true);
                } else if (offsetStart + moveDx < -(float)endNum / unitNum * LINE_SPACE) {
                    offsetStart = -(float)endNum / unitNum * LINE_SPACE;
                    moveDx = 0;
                    scroller.forceFinished(true);
                }
            } else {
                // Once the fling reaches its final x, the delta is committed the same way
                // ACTION_UP commits a drag, with the same zero snap and clamping.
                if (offsetStart + moveDx <= -(float)startNum / unitNum * LINE_SPACE && offsetStart + moveDx >= -(float)endNum / unitNum * LINE_SPACE) {
                    offsetStart += moveDx;
                    moveDx = 0;
                    if (Math.abs((offsetStart + moveDx) / LINE_SPACE * unitNum) < MIN_ADSORPTION_DISTANCE) {
                        offsetStart = 0;
                    }
                } else if (offsetStart + moveDx > -(float)startNum / unitNum * LINE_SPACE) {
                    moveDx = 0;
                    offsetStart = -(float)startNum / unitNum * LINE_SPACE;
                } else {
                    offsetStart = -(float)endNum / unitNum * LINE_SPACE;
                    moveDx = 0;
                }
            }

            if (callback != null) {
                callback.onDegreeChange(getDegree());
            }

            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer division gives tick indices from startNum/unitNum through endNum/unitNum
        // inclusive, hence the +1.
        for (int i = startNum / unitNum; i < endNum / unitNum + 1; i++) {
            float lineHeight = MIN_LINE_HEIGHT;
            float lineTop = MIN_LINE_TOP;
            // Tick i sits i*LINE_SPACE from the view's centre, shifted by the current total
            // offset; width comes from onSizeChanged.
            float left = offsetStart + moveDx + width / 2f - LINE_WIDTH / 2f + LINE_SPACE * i;
            float right = left + LINE_WIDTH;
            // Every fifth tick is long and labelled with its degree, negative indices included
            // since -5 % 5 is 0 in Java; e.g. i = 5 gives "15.0°", centred over the tick with its
            // baseline one text height down.
            if (i % 5 == 0) {
                lineHeight = MAX_LINE_HEIGHT;
                lineTop = MAX_LINE_TOP;
                canvas.drawText(unitNum * i + ".0\u00B0", left + LINE_WIDTH / 2f - textPaint.measureText(unitNum * i + ".0\u00B0") / 2, textHeight, textPaint);
            }
            rectF.set(left, lineTop, right, lineTop + lineHeight);
            paint.setColor(LINE_COLOR);
            canvas.drawRoundRect(rectF, LINE_WIDTH / 2f, LINE_WIDTH / 2f, paint);
        }
        // The indicator is drawn last and fixed at the centre, so it lies on top of the scale.
        float left = width / 2f - LINE_WIDTH / 2f;
        rectF.set(left, INDICATOR_LINE_TOP, left + LINE_WIDTH, INDICATOR_LINE_TOP + INDICATOR_LINE_HEIGHT);
        paint.setColor(INDICATOR_LINE_COLOR);
        canvas.drawRoundRect(rectF, LINE_WIDTH / 2f, LINE_WIDTH / 2f, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the tracker so that ACTION_UP can read a fling velocity.
        velocityTracker.addMovement(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touching stops any running fling, and its uncommitted delta is dropped when
                // moveDx is reset below.
                scroller.forceFinished(true);

                downX = event.getX();
                moveDx = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                moveDx = event.getX() - downX;
                // At a limit the offset is pinned and downX moves to the finger, so reversing
                // direction moves the scale at once instead of first retracing the overshoot.
                if (offsetStart + moveDx >= -(float)startNum / unitNum * LINE_SPACE) {
                    moveDx = 0;
                    offsetStart = -(float)startNum / unitNum * LINE_SPACE;
                    downX = event.getX();
                } else if (offsetStart + moveDx <= -(float)endNum / unitNum * LINE_SPACE) {
                    offsetStart = -(float)endNum / unitNum * LINE_SPACE;
                    moveDx = 0;
                    downX = event.getX();
                }
                // Within half a degree of zero, moveDx cancels offsetStart so the scale shows
                // exactly 0 while dragging.
                if (Math.abs((offsetStart + moveDx) / LINE_SPACE * unitNum) < MIN_ADSORPTION_DISTANCE) {
                    moveDx = -offsetStart;
                }

                if (callback != null) {
                    callback.onDegreeChange(getDegree());
                }

                postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Commits the drag into offsetStart, pinning it to the nearer limit if it is
                // outside the range, so a later drag or fling starts from here.
                if (offsetStart + moveDx <= -(float)startNum / unitNum * LINE_SPACE && offsetStart + moveDx >= -(float)endNum / unitNum * LINE_SPACE) {
                    offsetStart += moveDx;
                    moveDx = 0;
                    if (Math.abs((offsetStart + moveDx) / LINE_SPACE * unitNum) < MIN_ADSORPTION_DISTANCE) {
                        offsetStart = 0;
                    }
                } else if (offsetStart + moveDx > -(float)startNum / unitNum * LINE_SPACE) {
                    moveDx = 0;
                    offsetStart = -(float)startNum / unitNum * LINE_SPACE;
                } else {
                    offsetStart = -(float)endNum / unitNum * LINE_SPACE;
                    moveDx = 0;
                }

                if (callback != null) {
                    callback.onDegreeChange(getDegree());
                }

                // Velocity is in pixels per 500 ms; a fast enough release starts an unbounded
                // fling from 0, and computeScroll adds its travel on top of the offset just
                // committed.
                velocityTracker.computeCurrentVelocity(500);
                float xVelocity = velocityTracker.getXVelocity();
                if (Math.abs(xVelocity) > minVelocityX) {
                    scroller.fling(0, 0, (int) xVelocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
                }

                postInvalidate();
                break;
        }
        return true;
    }

    /**
     * Stops any fling and returns the scale to 0 degrees, notifying the callback.
     */
    public void reset() {
        scroller.forceFinished(true);
        offsetStart = 0;
        moveDx = 0;

        if (callback != null) {
            callback.onDegreeChange(getDegree());
        }

        postInvalidate();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Receives the degree after every drag step, fling frame, release and reset.
     */
    public interface Callback {
        void onDegreeChange(float degree);
    }
}
