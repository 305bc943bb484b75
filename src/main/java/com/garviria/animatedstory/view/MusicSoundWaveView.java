/*
 * Draws an audio waveform as a horizontal strip of rounded bars, one per entry in pcms, which the
 * user drags sideways to pick a playback position. Bar height is scaled against maxPcm, and
 * horizontal placement comes from a committed offsetStart plus the live drag delta moveDx. Touch
 * events move these offsets within bounds and report the position to a Callback as time, scaled by
 * duration; setCurrentTimeUs runs the same mapping in reverse. setPcms, setMaxPcm and setDuration
 * must all be set before the waveform and the reported times mean anything.
 */
package com.garviria.animatedstory.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import androidx.annotation.Nullable;

import com.prilaren.instories.util.DisplayUtils;

public class MusicSoundWaveView extends View {
    private final static int DRAW_ONE_FRAME_MESSAGE = 1;
    private final static int DRAW_LOOP_MESSAGE = 2;

    /**
     * Bar width and gap together make up the horizontal step between bars; every offset-to-time
     * conversion below divides by their sum.
     */
    public final static float LINE_WIDTH = DisplayUtils.dpToPx(3.0F);
    private final static int LINE_COLOR = Color.parseColor("#FF6060D8");
    private final static int LINE_SPACE = DisplayUtils.dpToPx(1.0F);

    /**
     * The x position that marks the current time: the bar that sits here is the one reported as
     * the playback position.
     */
    private final static int DEFAULT_OFFSET_START = DisplayUtils.dpToPx(74.0F);

    private Callback callback;

    private Paint paint;
    private Paint linePaint;
    private RectF rectF;
    private Scroller scroller;
    private float downX;

    /**
     * Kept between DEFAULT_OFFSET_START - pcms.length * step (end of track) and
     * DEFAULT_OFFSET_START (start of track).
     */
    private float offsetStart = DEFAULT_OFFSET_START;
    private short[] pcms;
    /**
     * Bar heights are pcm / maxPcm of the view height, so maxPcm should be at least the largest
     * sample or bars grow past the view.
     */
    private int maxPcm;
    private float minVelocityX;
    private VelocityTracker velocityTracker;

    public MusicSoundWaveView(Context context) {
        this(context, null);
    }

    public MusicSoundWaveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    private SurfaceHolder mSurfaceHolder;
    private Handler drawHandler;
    private Canvas mCanvas;
    private HandlerThread handlerThread;

    private void init(Context context, AttributeSet attrs) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        linePaint.setColor(Color.parseColor("#FF666666"));
        linePaint.setStrokeWidth(3);
        linePaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));

        rectF = new RectF();

        scroller = new Scroller(context);
        velocityTracker = VelocityTracker.obtain();

        minVelocityX = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();

    }

    /**
     * Uncommitted drag distance since the last down event or clamp; it is added to offsetStart
     * when drawing and folded into it on ACTION_UP.
     */
    private float moveDx;

    @Override
    public void computeScroll() {
    }

    @Override
    public void onDraw(Canvas canvas) {
        // With no data, draws a dashed center line that starts at the playhead position.
        if (pcms == null || maxPcm <= 0) {
            canvas.drawColor(Color.WHITE);
            canvas.drawLine(DEFAULT_OFFSET_START, getHeight() / 2F, getWidth(), getHeight() / 2F, linePaint);
        } else {
            canvas.drawColor(Color.WHITE);
            // First bar whose slot reaches the left edge. For example, with a step of 10 px and an
            // effective offset of -35, this gives 3, and bar 3 starts at -5, partly visible; a
            // positive offset gives a negative index, skipped below.
            int selectMinIndex = (int) ((-offsetStart - moveDx) / (LINE_SPACE + LINE_WIDTH));
            for (int i = selectMinIndex; i < pcms.length; i++) {
                if (i >= 0) {
                    short pcm = pcms[i];
                    // Bar height as a share of view height; for example, pcm 50 with maxPcm 100 on
                    // a 200 px view gives 100.
                    int left = (int) ((this.getHeight() * 1f * pcm) / maxPcm);
                    // Centers the bar vertically.
                    int top = (this.getHeight() - left) / 2;
                    // Simplifies to i * step + offsetStart + moveDx, the bar's x on screen.
                    float rectLeft = (i - (-offsetStart - moveDx) / (LINE_SPACE + LINE_WIDTH)) * (LINE_SPACE + LINE_WIDTH);
                    float rectRight = rectLeft + LINE_WIDTH;
                    // Bars further right would be off screen, so drawing stops at the first one
                    // past the width.
                    if (rectLeft > getWidth()) {
                        break;
                    }
                    this.rectF.set(rectLeft, top, rectRight, top + left);
                    paint.setColor(LINE_COLOR);
                    canvas.drawRoundRect(rectF, LINE_WIDTH / 2, LINE_WIDTH / 2, paint);
                }

            }

        }

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without data, the view ignores touches so the parent can handle them.
        if (pcms == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Halts any running scroller animation so it cannot move the strip during a new
                // drag.
                scroller.forceFinished(true);
                downX = event.getX();
                moveDx = 0;
                if (this.callback != null)
                    this.callback.onDrag();

                // Keeps parent containers from taking over the gesture while the waveform is being
                // dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                moveDx = event.getX() - downX;
                // Dragging past the start pins the strip to time zero and restarts delta
                // measurement from the current finger position, so reversing direction moves the
                // strip at once.
                if (offsetStart + moveDx >= DEFAULT_OFFSET_START) {
                    moveDx = 0;
                    offsetStart = DEFAULT_OFFSET_START;
                    downX = event.getX();
                } else if (offsetStart + moveDx <= -pcms.length * (LINE_SPACE + LINE_WIDTH) + DEFAULT_OFFSET_START) {
                    offsetStart = -pcms.length * (LINE_SPACE + LINE_WIDTH) + DEFAULT_OFFSET_START;
                    moveDx = 0;
                    downX = event.getX();
                }
                postInvalidate();
                if (callback != null)
                    callback.onMove((long) ((double) -(offsetStart + moveDx - DEFAULT_OFFSET_START) / (LINE_WIDTH + LINE_SPACE) / pcms.length * duration));
                getParent().requestDisallowInterceptTouchEvent(true);

                break;
            case MotionEvent.ACTION_UP: {
                // Folds the drag delta into offsetStart, clamping to the same bounds used during
                // the move.
                if (offsetStart + moveDx <= DEFAULT_OFFSET_START && offsetStart + moveDx >= -pcms.length * (LINE_SPACE + LINE_WIDTH) + DEFAULT_OFFSET_START) {
                    this.offsetStart = offsetStart + moveDx;
                    this.moveDx = 0;
                } else if (offsetStart + moveDx >= DEFAULT_OFFSET_START) {
                    this.moveDx = 0;
                    this.offsetStart = DEFAULT_OFFSET_START;
                } else if (offsetStart + moveDx <= -pcms.length * (LINE_SPACE + LINE_WIDTH) + DEFAULT_OFFSET_START) {
                    this.offsetStart = -pcms.length * (LINE_SPACE + LINE_WIDTH) + DEFAULT_OFFSET_START;
                    this.moveDx = 0;
                }

                if (callback != null)
                    callback.seekTo((long) ((double) -(offsetStart - DEFAULT_OFFSET_START) / (LINE_WIDTH + LINE_SPACE) / pcms.length * duration));

                // Hands touch interception back to the parent once the drag ends.
                getParent().requestDisallowInterceptTouchEvent(false);
                postInvalidate();
                break;
            }
        }

        return true;
    }

    /**
     * Returns the strip to time zero and drops any pending drag delta.
     */
    public void reset() {
        scroller.forceFinished(true);
        offsetStart = DEFAULT_OFFSET_START;
        moveDx = 0;
        postInvalidate();
    }

    public void setCurrentTimeUs(long currentTimeUs) {
        if (pcms != null) {
            // Inverse of the time mapping used in onMove and seekTo: time zero puts offsetStart at
            // DEFAULT_OFFSET_START, and time equal to duration puts it at the end-of-track bound.
            offsetStart = -(float) ((double) currentTimeUs / duration * pcms.length * (LINE_WIDTH + LINE_SPACE)) + DEFAULT_OFFSET_START;
            postInvalidate();
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Receives drag start, the position during a drag, and the final position on release, all in
     * the same units as duration.
     */
    public interface Callback {
        void onMove(long currentTimeUsInterval);

        void onDrag();

        void seekTo(long seekTime);
    }

    /**
     * Total track length used to turn offsets into times; it stays 0 until setDuration is called.
     */
    private long duration = 0l;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setMaxPcm(int maxPcm) {
        this.maxPcm = maxPcm;
    }

    public void setPcms(short[] pcms) {
        this.pcms = pcms;
    }

}
