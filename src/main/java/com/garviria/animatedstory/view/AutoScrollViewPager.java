/*
 * A single Runnable drives the auto-advance by posting itself again after each step while playing
 * is true. startPlay clears any pending post before scheduling, so repeated calls never stack
 * timers. stopPlay and detaching clear both the flag and the queued callback. Selections from the
 * timer and from swipes alike reach the listener through the page change listener added in the
 * constructor.
 */
package com.garviria.animatedstory.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that moves to the next page every PLAY_INTERVAL ms between startPlay and stopPlay, and
 * reports each selected page to its OnPagerSelectedListener.
 */
public class AutoScrollViewPager extends ViewPager {
    /**
     * The first advance comes one full interval after startPlay.
     */
    private static final long PLAY_INTERVAL = 3000;

    private OnPagerSelectedListener onPagerSelectedListener;
    private boolean playing;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                // Returning without posting again ends the loop.
                return;
            }
            PagerAdapter adapter = getAdapter();
            // With no adapter or only one page it doesn't move but keeps polling, so pages added
            // later start advancing.
            if (adapter != null && adapter.getCount() > 1) {
                setCurrentItem(getCurrentItem() + 1, true);
            }
            postDelayed(this, PLAY_INTERVAL);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (onPagerSelectedListener != null) {
                    onPagerSelectedListener.onPagerItemSelected(position);
                }
            }
        });
    }

    public PagerAdapter getRealAdapter() {
        return getAdapter();
    }

    public void setOnPagerSelectedListener(OnPagerSelectedListener listener) {
        this.onPagerSelectedListener = listener;
    }

    public void startPlay() {
        // Removes a pending post first, so the interval restarts from now.
        stopPlay();
        playing = true;
        postDelayed(nextPage, PLAY_INTERVAL);
    }

    public void stopPlay() {
        playing = false;
        removeCallbacks(nextPage);
    }

    @Override
    public boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params) {
        return super.addViewInLayout(child, index, params);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopped before detaching so no queued advance runs on a view that has left the window.
        stopPlay();
        super.onDetachedFromWindow();
    }

    public interface OnPagerSelectedListener {
        void onPagerItemSelected(int position);
    }
}
