/*
 * Auto-scrolls a horizontal RecyclerView back and forth by a small fixed step every 10 ms. A
 * main-looper Handler drives the scrolling, and each message schedules the next one while the
 * scrolling flag is set. start begins the loop, and stop ends it and drops any pending message. A
 * touch pauses the loop, and releasing resumes it only when that touch interrupted a running loop.
 */
package com.prilaren.instories.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.instories.util.DisplayUtils;

public class AutoScrollRecyclerView extends RecyclerView implements Handler.Callback {

    private static final int SCROLL_MESSAGE = 0;
    private static final long TIME_INTERVAL = 10L;
    /**
     * Integer division halves one dp in px and rounds down: if dpToPx(1) is 3 the step is 1 px,
     * and if it is 1 the step is 0 and the list does not move. With a 10 ms interval that is at
     * most 100 steps a second.
     */
    private static final int SCROLL_UNIT_DISTANCE = DisplayUtils.dpToPx(1) / 2;

    /**
     * These direction arguments are passed to canScrollHorizontally: 1 checks rightward room and
     * -1 checks leftward room.
     */
    private static final int CAN_SCROLL_POSITIVE = 1;
    private static final int CAN_SCROLL_NEGATIVE = -1;

    private final Handler scrollTaskHandler = new Handler(Looper.getMainLooper(), this);

    private boolean scrolling;
    private boolean scrollPositive = true;
    private boolean lastStateIsScrolling;

    public AutoScrollRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public AutoScrollRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoScrollRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void scroll() {
        // A message already being handled when stop ran still arrives here, and this check ends
        // the loop without rescheduling.
        if (!this.scrolling) {
            return;
        }
        if (this.scrollPositive) {
            scrollBy(SCROLL_UNIT_DISTANCE, 0);
            // The direction turns back only at the end that is blocked, and only if the other way
            // is open. When all content fits, neither check passes and the loop keeps ticking
            // without moving.
            if (!canScrollHorizontally(CAN_SCROLL_POSITIVE) && canScrollHorizontally(CAN_SCROLL_NEGATIVE)) {
                this.scrollPositive = false;
            }
        } else {
            scrollBy(-SCROLL_UNIT_DISTANCE, 0);
            if (canScrollHorizontally(CAN_SCROLL_POSITIVE) && !canScrollHorizontally(CAN_SCROLL_NEGATIVE)) {
                this.scrollPositive = true;
            }
        }
        // Each tick schedules the next one with the same what value 0 that stop removes.
        this.scrollTaskHandler.sendEmptyMessageDelayed(0, TIME_INTERVAL);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            scroll();
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        ViewParent parent = getParent();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN:
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                if (this.scrolling) {
                    // stop clears lastStateIsScrolling, so the flag is set after it to remember
                    // that this touch paused a running loop.
                    stop();
                    this.lastStateIsScrolling = true;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                // Resumes only a loop that a touch paused; a host stop, or a touch on an idle
                // list, leaves this false.
                if (this.lastStateIsScrolling) {
                    start();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void start() {
        this.scrolling = true;
        // The first step comes 10 ms after start.
        this.scrollTaskHandler.sendEmptyMessageDelayed(0, TIME_INTERVAL);
    }

    public void stop() {
        // A stop by the host is not undone by the next touch release.
        this.lastStateIsScrolling = false;
        this.scrolling = false;
        this.scrollTaskHandler.removeMessages(0);
    }

}
