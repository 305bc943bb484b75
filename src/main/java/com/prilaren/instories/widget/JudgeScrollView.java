/*
 * ScrollView whose scrolling can be turned off with setNeedScroll.
 */
package com.prilaren.instories.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class JudgeScrollView extends ScrollView {

    private boolean needScroll = true;

    public JudgeScrollView(@NonNull Context context) {
        super(context);
    }

    public JudgeScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public JudgeScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * While scrolling is on, every move is intercepted, so the scroll view takes the drag from its
     * children. While it is off, moves pass through to the children.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return this.needScroll;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With scrolling off, any move that reaches this view is consumed without calling super,
        // so it never scrolls.
        if (!this.needScroll && ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    public void setNeedScroll(boolean needScroll) {
        this.needScroll = needScroll;
    }
}
