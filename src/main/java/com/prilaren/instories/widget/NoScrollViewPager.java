/*
 * A ViewPager whose touch paging can be switched off, which is the default, and which reports a
 * rightward swipe on the first page. dispatchTouchEvent records where each gesture goes down and
 * checks the movement when it lifts. The callback fires only if onInterceptTouchEvent last
 * returned true, so it needs paging to be enabled and the pager to have claimed the gesture.
 */
package com.prilaren.instories.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.prilaren.instories.util.DisplayUtils;

public class NoScrollViewPager extends ViewPager {
    /**
     * While true, the pager neither intercepts nor handles touches, so pages change only in code.
     */
    private boolean noScroll = true;
    private static final String TAG = "NoScrollViewPager";

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Last result of onInterceptTouchEvent, read when the finger lifts.
     */
    private boolean intercept;
    private float downX;
    private float downY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // E.g. a lift 200 px right and 40 px down from the press counts as horizontal and
                // passes once 200 exceeds 50 dp in pixels.
                float moveX = ev.getX();
                float moveY = ev.getY();
                float deltaX = moveX - downX;
                float deltaY = moveY - downY;
                // a horizontal swipe to the right on the first page opens the left drawer
                if (intercept
                        && callback != null
                        && getCurrentItem() == 0
                        && Math.abs(deltaX) > Math.abs(deltaY)
                        && deltaX > DisplayUtils.dpToPx(50)
                ) {
                    callback.openLeftDraw();
                }
                break;
        }
        // The event is always passed on, so the pager still handles the gesture itself.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (noScroll) {
            intercept = false;
            return false;
        } else {
            intercept = super.onInterceptTouchEvent(ev);
            return intercept;
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent ev) {
        if (noScroll) {
            // Returning false leaves the touch unconsumed by the pager.
            return false;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    private Callback callback;

    public interface Callback {
        void openLeftDraw();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

}
