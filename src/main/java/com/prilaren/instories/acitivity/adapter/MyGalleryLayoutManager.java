/*
 * Adds two behaviours to the gallery layout manager: user drags pause and restart the auto scroll
 * of the hosting StoryDetailActivity, and smooth scrolls bring the target view to the middle at an
 * adjustable speed. attachToRecyclerView stores the context and timer and registers the scroll
 * listener, so it must run before either behaviour works. The listener uses scrollState so that
 * each pause is matched by a single restart once scrolling settles to idle.
 */
package com.prilaren.instories.acitivity.adapter;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.instories.acitivity.StoryDetailActivity;

public class MyGalleryLayoutManager extends GalleryLayoutManager {
    private CountDownTimer timer;
    /**
     * Milliseconds per inch fed to calculateSpeedPerPixel; a larger value makes smooth scrolls
     * slower.
     */
    private float speedFactor = 25.0F;
    private Context context;
    // 1 while auto scrolling may be paused by a drag, 0 after it was paused
    private int scrollState = 1;

    public MyGalleryLayoutManager(int sideItemOffsetsRes) {
        super(sideItemOffsetsRes);
    }

    public void attachToRecyclerView(RecyclerView recyclerView, Context context, CountDownTimer timer){
        super.attach(recyclerView, -1);
        // The scroll listener later casts this context to StoryDetailActivity, so it has to be
        // that activity.
        this.context = context;
        this.timer = timer;
        recyclerView.addOnScrollListener(new ScrollStateListener());
    }

    public void setSpeedFactor(int speedFactor){
        // Scales the default of 25: setSpeedFactor(2) gives 50, which scrolls half as fast.
        this.speedFactor = speedFactor * 25.0F;
    }

    @Override
    public void smoothScrollToPosition(@NonNull RecyclerView recyclerView, @NonNull final RecyclerView.State state, int position) {
        CenterSmoothScroller centerSmoothScroller = new CenterSmoothScroller(recyclerView.getContext());
        centerSmoothScroller.setTargetPosition(position);
        this.startSmoothScroll(centerSmoothScroller);
    }

    private class ScrollStateListener extends InnerScrollListener{

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            String tag = "onScrollStateChanged: " + newState;
            // A drag pauses auto scroll only when a timer was given and no pause is already
            // pending.
            if(newState == RecyclerView.SCROLL_STATE_DRAGGING && scrollState == 1){
                if(timer != null){
                    scrollState = 0;
                    ((StoryDetailActivity) context).stopAutoScroll();
                }
            }
            // Resumes once when the list settles after a drag-triggered pause, then rearms the
            // drag check.
            if(newState == RecyclerView.SCROLL_STATE_IDLE && scrollState == 0){
                scrollState = 1;
                ((StoryDetailActivity) context).startAutoScroll();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    }

    private class CenterSmoothScroller extends LinearSmoothScroller{

        public CenterSmoothScroller(Context context) {
            super(context);
        }

        /**
         * Returns the shift that puts the child's center at half of the width left after padding.
         * In a 1000 px list with no padding, a child spanning 700 to 900 gives 500 - 800 = -300.
         */
        public int calculateDxToMakeVisible(View view) {
            RecyclerView.LayoutManager layoutManager = this.getLayoutManager();
            if (layoutManager != null && layoutManager.canScrollHorizontally()) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                int parentStart = layoutManager.getPaddingLeft();
                int childStart = layoutManager.getDecoratedLeft(view) - params.leftMargin;
                int childEnd = layoutManager.getDecoratedRight(view) + params.rightMargin;
                parentStart = (int) ((float) (layoutManager.getWidth() - layoutManager.getPaddingRight() - parentStart) / 2);
                return parentStart - (childStart + (int) ((float) (childEnd - childStart) / 2));
            } else {
                return 0;
            }
        }

        /**
         * The same centering as the horizontal case, applied to the height for vertical layouts.
         */
        public int calculateDyToMakeVisible(View view) {
            RecyclerView.LayoutManager layoutManager = this.getLayoutManager();
            if (layoutManager != null && layoutManager.canScrollVertically()) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                int parentStart = layoutManager.getPaddingTop();
                int childStart = layoutManager.getDecoratedTop(view) - params.topMargin;
                int childEnd = layoutManager.getDecoratedBottom(view) + params.bottomMargin;
                parentStart = (int) ((float) (layoutManager.getHeight() - layoutManager.getPaddingBottom() - parentStart) / 2);
                return parentStart - (childStart + (int) ((float) (childEnd - childStart) / 2));
            } else {
                return 0;
            }
        }


        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // At 480 dpi the default 25 gives about 0.052 ms per pixel.
            return speedFactor / (float)displayMetrics.densityDpi;
        }

        @Override
        protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
            int dx = this.calculateDxToMakeVisible(targetView);
            int dy = this.calculateDyToMakeVisible(targetView);
            // Time comes from the straight-line distance. A target already centered gives 0, and
            // then no action is set.
            int distance = (int) Math.sqrt((double) (dx * dx + dy * dy));
            int time = this.calculateTimeForDeceleration(distance);
            if (time > 0) {
                // The deltas are negated: the -300 above becomes a 300 px scroll, moving the child
                // left onto the center.
                action.update(-dx, -dy, time, this.mDecelerateInterpolator);
            }

        }
    }
}
