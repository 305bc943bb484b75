/*
 * A linear layout manager whose smooth scrolls bring the target item to the center of the list,
 * not just into view, at its own speed. Only smoothScrollToPosition is changed; instant scrolls
 * keep LinearLayoutManager's behavior.
 */
package com.prilaren.instories.acitivity.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 左右滑动列表时，点选中的item始终居中代码实现
 */
public class CenterLayoutManager extends LinearLayoutManager {
    public CenterLayoutManager(Context context) {
        super(context);
    }

    public CenterLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CenterLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller smoothScroller = new CenterLayoutManager.CenteringSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }


    private static class CenteringSmoothScroller extends LinearSmoothScroller {

        public CenteringSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Returns the shift that makes both midpoints meet. For a box from 0 to 1000 and a
            // view from 100 to 300, the result is 500 - 200 = 300 toward higher coordinates.
            // snapPreference is ignored, so the item is centered whatever the scroll direction.
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
        }

        //控制移动速度 (自定义)
        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // Milliseconds per pixel; LinearSmoothScroller's default uses 25f, so 100f scrolls
            // four times slower. At 440 dpi each pixel takes about 0.23 ms.
            return 100f / displayMetrics.densityDpi;
        }
    }
}
