/*
 * Fakes endless paging by wrapping the caller's adapter in AutoScrollAdapter, which reports
 * Integer.MAX_VALUE pages and maps each raw position to that position modulo the real page count.
 * setAdapter starts the pager at count times 10000 so the user can swipe both ways. The overridden
 * setCurrentItem and getCurrentItem translate between the logical indices callers use and these
 * raw indices, and getAdapter hands back the caller's adapter. After start, a main-looper Handler
 * advances one page every 3 s. A touch pauses that loop and a release resumes it if the touch
 * interrupted it, and touch down and release are also reported through Callback.
 */
package com.prilaren.instories.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class AutoScrollViewPager extends ViewPager implements Handler.Callback {

    private static final int SCROLL_NEXT_MESSAGE = 0;

    private static final long TIME_INTERVAL = 3000L;

    private final Handler scrollTaskHandler = new Handler(Looper.getMainLooper(), this);

    private boolean scrolling;
    private boolean lastStateIsScrolling;

    private Callback callback;

    /**
     * onTouch is called on DOWN and MOVE, and onUp on UP and CANCEL, whether or not auto-scroll is
     * running.
     */
    public interface Callback {
        void onTouch();
        void onUp();
    }

    public AutoScrollViewPager(@NonNull Context context) {
        this(context, null);
    }

    public AutoScrollViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private void scrollNext() {
        if (!this.scrolling) {
            return;
        }
        // Uses the base getter and setter on raw positions, since the overridden setCurrentItem
        // would add the start offset a second time.
        super.setCurrentItem(super.getCurrentItem() + 1);
        // Reschedules itself, so pages keep advancing every 3 s until stop removes the message.
        this.scrollTaskHandler.sendEmptyMessageDelayed(0, TIME_INTERVAL);
    }

    @Override
    public void setAdapter(@Nullable androidx.viewpager.widget.PagerAdapter adapter) {
        if (adapter == null) {
            super.setAdapter(null);
            return;
        }
        // The pager only ever holds the wrapper, and the caller's adapter sits inside it.
        AutoScrollAdapter oAdapter = new AutoScrollAdapter(adapter);
        super.setAdapter(oAdapter);

        // Only a pager still at raw position 0 is moved, without animation, to the start offset:
        // with 5 real pages that is raw 50000, which is logical page 0.
        if (super.getCurrentItem() == 0) {
            super.setCurrentItem(oAdapter.getDefaultItem(), false);
        }
    }

    @Nullable
    @Override
    public androidx.viewpager.widget.PagerAdapter getAdapter() {
        androidx.viewpager.widget.PagerAdapter pAdapter = super.getAdapter();
        // Callers get back the adapter they passed in, not the wrapper.
        if (pAdapter != null && pAdapter instanceof AutoScrollAdapter) {
            return ((AutoScrollAdapter) pAdapter).getPagerAdapter();
        }
        return pAdapter;
    }

    @Override
    public void setCurrentItem(int item) {
        PagerAdapter pagerAdapter = super.getAdapter();
        if (pagerAdapter != null && pagerAdapter instanceof AutoScrollAdapter) {
            // Adds the start offset to the logical item. With 5 pages, item 2 becomes raw 50002,
            // so from raw 50013 the pager moves back 11 pages.
            super.setCurrentItem(item + ((AutoScrollAdapter) pagerAdapter).getDefaultItem());
        } else {
            super.setCurrentItem(item);
        }
    }

    @Override
    public int getCurrentItem() {
        PagerAdapter pagerAdapter = super.getAdapter();
        if (pagerAdapter != null && pagerAdapter instanceof AutoScrollAdapter) {
            // Takes the raw position modulo the real count, so raw 50013 with 5 pages is logical
            // 3.
            return super.getCurrentItem() % ((AutoScrollAdapter) pagerAdapter).getPagerAdapter().getCount();
        }
        return super.getCurrentItem();
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        PagerAdapter pagerAdapter = super.getAdapter();
        if (pagerAdapter != null && pagerAdapter instanceof AutoScrollAdapter) {
            // This is the same offset mapping as the one-argument setter, with the caller's
            // animation choice kept.
            super.setCurrentItem(item + ((AutoScrollAdapter) pagerAdapter).getDefaultItem(), smoothScroll);
        } else {
            super.setCurrentItem(item, smoothScroll);
        }
    }

    /**
     * Advances one raw page, even while the timer loop is stopped.
     */
    public void scrollNextItem() {
        super.setCurrentItem(super.getCurrentItem() + 1);
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        if (msg.what == 0) {
            scrollNext();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        ViewParent parent = getParent();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN:
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                // stop clears lastStateIsScrolling, so the flag is set afterwards to mark that
                // this touch paused a running loop.
                if (this.scrolling) {
                    stop();
                    this.lastStateIsScrolling = true;
                }
                if (callback != null) {
                    callback.onTouch();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                if (this.lastStateIsScrolling) {
                    start();
                }
                if (callback != null) {
                    callback.onUp();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void start() {
        this.scrolling = true;
        // The first page change comes 3 s after start.
        this.scrollTaskHandler.sendEmptyMessageDelayed(0, TIME_INTERVAL);
    }

    public void stop() {
        // Clearing this flag keeps a stop by the host from being undone when the current touch is
        // released.
        this.lastStateIsScrolling = false;
        this.scrolling = false;
        this.scrollTaskHandler.removeMessages(0);
    }

    public boolean isScrolling() {
        return scrolling;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onInterceptHoverEvent(MotionEvent event) {
        // Claims every hover event for the pager itself, so its pages never receive hover events.
        return true;
    }

    /**
     * Gives the pager an endless raw range and passes each call to the real adapter, mapping raw
     * positions to raw modulo the real count. The real adapter must have at least one page,
     * because each mapping divides by its count.
     */
    private static final class AutoScrollAdapter extends PagerAdapter {

        /**
         * With 5 pages, the start offset is 50000, which leaves 50000 raw pages to the left of
         * logical page 0.
         */
        private static final int ITEM_MULTIPLE = 10000;

        private PagerAdapter pagerAdapter;

        public AutoScrollAdapter(PagerAdapter pagerAdapter) {
            this.pagerAdapter = pagerAdapter;
            // Changes reported by the real adapter are re-announced through the wrapper's
            // base-class notifyDataSetChanged. Calling the override below instead would hand them
            // back to the real adapter and loop.
            pagerAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    AutoScrollAdapter.super.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            // Reports the largest int so the pager treats the range as unbounded on both sides of
            // the start offset.
            return Integer.MAX_VALUE;
        }

        public int getDefaultItem() {
            // Real count times 10000 is a whole number of cycles, so it is always logical page 0;
            // 5 pages give 50000. Counts above 214748 overflow int.
            return pagerAdapter.getCount() * ITEM_MULTIPLE;
        }


        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Raw 0 and 1 are only laid out before setAdapter's jump to the start offset. They get
            // no page, because an inner adapter may hand out one shared view per logical page.
            if (position == 0 || position == 1) {
                return null;
            } else {
                // Asks the real adapter for the logical page; raw 50007 with 5 pages, for example,
                // becomes page 2.
                return pagerAdapter.instantiateItem(container, position % pagerAdapter.getCount());
            }
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Pages are destroyed with the same mapping that created them, so the real adapter
            // sees matching indices.
            pagerAdapter.destroyItem(container, position % pagerAdapter.getCount(), object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return pagerAdapter.isViewFromObject(view, object);
        }

        @Override
        public void startUpdate(@NonNull ViewGroup container) {
            pagerAdapter.startUpdate(container);
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            pagerAdapter.setPrimaryItem(container, position % pagerAdapter.getCount(), object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return pagerAdapter.getItemPosition(object);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return pagerAdapter.getPageTitle(position % pagerAdapter.getCount());
        }

        @Override
        public float getPageWidth(int position) {
            return pagerAdapter.getPageWidth(position % pagerAdapter.getCount());
        }

        public PagerAdapter getPagerAdapter() {
            return this.pagerAdapter;
        }

        /**
         * Observers, including the pager's own, are registered on the real adapter itself, so its
         * changes reach them directly.
         */
        @Override
        public void registerDataSetObserver(@NonNull DataSetObserver observer) {
            pagerAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(@NonNull DataSetObserver observer) {
            pagerAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public void notifyDataSetChanged() {
            pagerAdapter.notifyDataSetChanged();
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            pagerAdapter.finishUpdate(container);
        }

        @Override
        public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {
            pagerAdapter.restoreState(state, loader);
        }

        @Nullable
        @Override
        public Parcelable saveState() {
            return pagerAdapter.saveState();
        }

    }
}
