/*
 * A linear layout manager whose smooth scroll stops the target item at a point offset from the
 * centre of the list, not at the nearest edge. Each smoothScrollToPosition call builds a
 * CenterSmoothScroller, which overrides LinearSmoothScroller's distance and speed calculations.
 */
package com.garviria.animatedstory.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.instories.util.DisplayUtils;

public class CenterLayoutManager extends LinearLayoutManager {
    public CenterLayoutManager(Context context) {
        super(context);
    }

    public CenterLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CenterLayoutManager(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A fresh scroller is created for each request, because a smooth scroller is started once
        // per target.
        RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    private static class CenterSmoothScroller extends LinearSmoothScroller {

        public CenterSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {

            // Gives the centre-to-centre distance, less a quarter of (screen width minus 69dp);
            // snapPreference is ignored. Example: box 0..1080 and view 200..400 give 540−300 =
            // 240. With a 1080px screen at 3x density, 69dp is 207px, and (1080−207)/4 = 218 after
            // integer division, so dt = 22.
            return (boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2))
                    - (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(69.f)) / 4;
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // Milliseconds per pixel. For example, 100/480 ≈ 0.21 ms at 480 dpi, which is 100 ms
            // per inch: four times slower than LinearSmoothScroller's default.
            return 100f / displayMetrics.densityDpi;
        }
    }
}
