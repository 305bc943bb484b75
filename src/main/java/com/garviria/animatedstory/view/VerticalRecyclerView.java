/*
 * A RecyclerView that unlocks the nearest NoScrollViewPager above it at the start of each touch
 * event, then locks it while a drag is more vertical than horizontal. On release the pager is
 * unlocked again, and the event is always dispatched normally afterwards. The parent lookup walks
 * up the tree one step per call, using mViewParent as its cursor.
 */
package com.garviria.animatedstory.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class VerticalRecyclerView extends RecyclerView {
    /**
     * Walk cursor. It is null between walks, whether the walk found the pager or ran past the
     * root, so each walk starts from this view's parent.
     */
    private ViewParent mViewParent;
    private float downX, downY;
    public VerticalRecyclerView(Context context) {
        super(context);
    }

    public VerticalRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Moves the cursor up one parent per call and recurses until it reaches a NoScrollViewPager,
     * then passes b to setNoScroll. For example, RecyclerView -> FrameLayout -> pager takes two
     * calls. Without a pager, the walk stops at the root and does nothing.
     */
    private void get(boolean b) {
        if(mViewParent==null) {
            mViewParent = this.getParent();
        } else {
            mViewParent = mViewParent.getParent();
        }
        if (mViewParent == null) {
            return;
        }
        if (mViewParent instanceof NoScrollViewPager) {
            NoScrollViewPager pager = (NoScrollViewPager) mViewParent;
            mViewParent = null;
            pager.setNoScroll(b);
        } else {
            get(b);
        }
    }

    /**
     * The get(false) before the switch unlocks the pager for every event, so each MOVE decides
     * afresh.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        get(false);
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = ev.getX();
                float moveY = ev.getY();
                // Distances are measured from the DOWN point, not from the previous MOVE; a tie
                // counts as horizontal.
                float distanceX = Math.abs(moveX - downX);
                float distanceY = Math.abs(moveY - downY);
                // A mostly horizontal drag leaves the pager scrollable; a vertical drag locks it
                if (distanceX >= distanceY) {
                    get(false);
                } else {
                    get(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                downX = downY = 0;
                get(false);
                break;
        }

        return super.dispatchTouchEvent(ev);
    }
}
