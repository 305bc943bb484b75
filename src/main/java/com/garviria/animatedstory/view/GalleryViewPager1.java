/*
 * ViewPager that turns short taps into clicks on the page under the finger. Down and move events
 * only record or pass through to normal dispatch. On ACTION_UP, a horizontal travel under 20
 * pixels triggers the click handler of the child whose screen rectangle holds the touch, and the
 * event is consumed; otherwise normal paging handles it.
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
public class GalleryViewPager1 extends ViewPager {
    public GalleryViewPager1(Context context) {
        super(context);
    }

    public GalleryViewPager1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static final float DISTANCE = 10;

    private float downX, downY;

    /**
     * Checks every attached child in screen coordinates and returns the first one whose bounds
     * strictly contain the raw touch point. The unboxing cast requires each child's tag to be an
     * Integer.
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
            String s = "dispatchTouchEvent: down";
            // Only the raw x is saved; the event still reaches super at the end of the method.
            downX = ev.getRawX();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            String s = "dispatchTouchEvent: move";
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Only horizontal travel counts: down at 200 and up at 215 gives 15, which is below
            // 20, so the tap becomes a click.
            float moveX = Math.abs(ev.getRawX() - downX);
            if (moveX < 20) {
                View view = viewOfClickOnScreen(ev);
                if (view != null) {
                    view.callOnClick();
                }
                // Consumed whether or not a child was hit, so super never sees this up event.
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
