/*
 * ViewPager that turns short taps into clicks on the page under the finger. It stores the raw x on
 * ACTION_DOWN. On ACTION_UP, if the finger moved less than 20 pixels horizontally, it finds the
 * child whose screen rectangle holds the touch, calls that child's click handler and consumes the
 * event without passing it on. Longer moves go through normal paging.
 */
package com.garviria.animatedstory.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 处理子View和ViewPager的点击事件冲突
 */
public class GalleryViewPager extends ViewPager {
    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static final float DISTANCE = 10;

    private float downX, downY;

    /**
     * Hit test in screen coordinates over every attached child, off-screen pages included; the
     * first child whose bounds strictly contain the point wins. Each child's tag must be an
     * Integer, because the cast unboxes it.
     */
    private View viewOfClickOnScreen(MotionEvent ev) {
        int count = getChildCount();
        int currentPage = getCurrentItem();
        int[] location = new int[2];
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int page = (int) child.getTag();
            child.getLocationOnScreen(location);
            int leftBorder = location[0];
            int topBorder = location[1];
            int rightBorder = location[0] + child.getWidth();
            int bottomBorder = location[1] + child.getHeight();
            float x = ev.getRawX();
            float y = ev.getRawY();
            if (x > leftBorder && x < rightBorder && y > topBorder && y < bottomBorder) {
                String s = "viewOfClickOnScreen: "+ page;
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Down is dispatched normally first so paging sees it, then its raw x is saved.
            boolean handled = super.dispatchTouchEvent(ev);
            String s = "dispatchTouchEvent: down" + handled;
            downX = ev.getRawX();
            return handled;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            boolean handled = super.dispatchTouchEvent(ev);
            String s = "dispatchTouchEvent: move" + handled;
            return handled;
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Only horizontal travel counts. Down at 100 and up at 112 gives 12, which is below
            // 20, so the tap becomes a click; up at 130 gives 30 and the event goes through normal
            // dispatch.
            float moveX = Math.abs(ev.getRawX() - downX);
            if (moveX < 20) {
                View view = viewOfClickOnScreen(ev);
                if (view != null) {
                    view.callOnClick();
                }
                // Returned even when no child was hit, so neither the pager nor the children
                // receive this up event.
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
