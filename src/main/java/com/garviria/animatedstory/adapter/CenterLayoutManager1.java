/*
 * A linear layout manager whose smooth scroll stops with the target item exactly centred in the
 * RecyclerView. Each smoothScrollToPosition call creates a fresh CenterSmoothScroller, which
 * replaces edge snapping with a centre-to-centre distance and slows the scroll.
 */
package com.garviria.animatedstory.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CenterLayoutManager1 extends LinearLayoutManager {
    public CenterLayoutManager1(Context context) {
        super(context);
    }

    public CenterLayoutManager1(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CenterLayoutManager1(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    private static class CenterSmoothScroller extends LinearSmoothScroller {


        CenterSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // The box centre minus the view centre; snapPreference is ignored. Example: box
            // 0..1000 and view 700..900 give 500 − 800 = −300, so the item moves 300px toward the
            // start to sit centred.
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // 100 divided by densityDpi pixels per inch means about 100 ms per inch of travel on
            // any screen density.
            return 100f / displayMetrics.densityDpi;
        }
    }
}
