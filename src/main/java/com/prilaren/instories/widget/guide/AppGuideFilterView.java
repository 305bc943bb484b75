/*
 * Runs a looping, timed before/after demo across four pages. A background HandlerThread only
 * supplies the clock: each delayed message it delivers is handed to the UI thread. There,
 * notifyTimeTask advances a shared millisecond counter, moves the pager when the counter enters a
 * new page, slides the current page's divide line, fills the segmented progress bar, and then
 * schedules the next tick. start and stop switch the loop on and off by setting isMoving and
 * adding or removing the pending message. Touching the pager or a divide icon stops the loop and
 * lifting restarts it, while a swipe resyncs the counter to the selected page.
 */
package com.prilaren.instories.widget.guide;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prilaren.instories.R;
import com.prilaren.instories.util.BitmapUtils;
import com.prilaren.instories.util.ThreadUtils;
import com.prilaren.instories.widget.AutoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class AppGuideFilterView extends FrameLayout implements Handler.Callback{
    private static final String TAG = "AppGuideFilterView";

    /**
     * Tick period in milliseconds; each tick adds this much to currentTime.
     */
    private static final long UPDATE_TIME_INTERVAL = 15L;
    /**
     * Time each page gets; the whole cycle is this times TOTAL_PAGER_COUNT, 6000 ms.
     */
    private static final long ITEM_TIME_INTERVAL = 1500L;
    /**
     * Time the divide line takes to cross a page at the start of that page's interval.
     */
    private static final long ITEM_TIME_MOVING = 400L;
    private static final int UPDATE_MESSAGE = 2222;
    private static final int TOTAL_PAGER_COUNT = 4;
    private static final String[] BEFORE_IMAGES = new String[]{
            "before_1.jpg",
            "before_2.jpg",
            "before_3.jpg",
            "before_4.jpg",
    };
    private static final String[] AFTER_IMAGES = new String[]{
            "after_1.jpg",
            "after_2.jpg",
            "after_3.jpg",
            "after_4.jpg",
    };

    private Context mContext;
    private List<AppGuideFilterItemView> filterItemViews = new ArrayList<>();
    /**
     * True while ticks are scheduled; notifyTimeTask reads it so that a tick already posted to the
     * UI thread before stop does nothing.
     */
    private boolean isMoving;
    /**
     * Position in the 0 to 5999 ms cycle; the current page is currentTime / ITEM_TIME_INTERVAL.
     */
    private long currentTime;
    private final HandlerThread handlerThread;
    private final Handler timeTaskHandler;

    @BindView(R.id.vp_filters)
    AutoScrollViewPager vpFilters;

    @BindView(R.id.segment_pb)
    SegmentProgressBar segmentPb;

    public AppGuideFilterView(@NonNull Context context) {
        super(context);
        mContext = context;
        init();

        // This thread's looper only delivers the timed messages; handleMessage moves the actual
        // work onto the UI thread.
        handlerThread = new HandlerThread("update_handler");
        handlerThread.start();
        timeTaskHandler = new Handler(handlerThread.getLooper(), this);
    }

    private void init() {
        View.inflate(mContext, R.layout.view_app_guide_filter, this);
        ButterKnife.bind(this);

        // Deferred because the pager has no size during construction, and its width and height
        // scale the bitmaps; posts run in order, so the item views exist before the adapter asks
        // for them.
        vpFilters.post(this::initFilterItemViews);
        vpFilters.post(this::initVpFilters);
    }

    private void initFilterItemViews() {
        for(int i = 0; i < TOTAL_PAGER_COUNT; ++i) {
            AppGuideFilterItemView view = new AppGuideFilterItemView(mContext);
            view.setBitmap(
                    BitmapUtils.loadAssetScaled("app_guide_image/" + BEFORE_IMAGES[i], vpFilters.getWidth(), vpFilters.getHeight()),
                    BitmapUtils.loadAssetScaled("app_guide_image/" + AFTER_IMAGES[i], vpFilters.getWidth(), vpFilters.getHeight())
            );
            // Holding a divide icon pauses the loop, and releasing it resumes from the same
            // currentTime.
            view.setCallback(new AppGuideFilterItemView.Callback() {
                @Override
                public void onDivideIconUp() {
                    AppGuideFilterView.this.start();
                }

                @Override
                public void onDivideIconDown() {
                    AppGuideFilterView.this.stop();
                }
            });
            filterItemViews.add(view);
        }
    }

    private void initVpFilters() {
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return TOTAL_PAGER_COUNT;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // The modulo keeps the position within the four prebuilt views, which are reused
                // rather than created for each page.
                AppGuideFilterItemView view = filterItemViews.get(position % TOTAL_PAGER_COUNT);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        };
        vpFilters.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                int page = position % TOTAL_PAGER_COUNT;
                // Resets the clock to the selected page's start, e.g. selecting page 2 sets 3000
                // ms, so a manual swipe and the timer agree.
                currentTime = page * ITEM_TIME_INTERVAL;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        vpFilters.setOffscreenPageLimit(1);
        vpFilters.setAdapter(adapter);
        vpFilters.setCallback(new AutoScrollViewPager.Callback() {
            @Override
            public void onUp() {
                AppGuideFilterView.this.start();
            }

            @Override
            public void onTouch() {
                AppGuideFilterView.this.stop();
            }
        });
    }

    private void notifyTimeTask() {
        // Returns without rescheduling, which ends the tick chain.
        if(!isMoving) {
            return;
        }
        currentTime += UPDATE_TIME_INTERVAL;
        // Wraps at 6000 ms; page then becomes 0 while the pager still shows the last page, so the
        // check below advances the pager again.
        if(currentTime >= ITEM_TIME_INTERVAL * TOTAL_PAGER_COUNT) {
            currentTime = 0;
        }
        int page = (int) (currentTime / ITEM_TIME_INTERVAL);
        // The counter has entered another page, so every item is made movable again before the
        // pager advances.
        if(vpFilters.getCurrentItem() != page) {
            setAllFilterItemViewMoveAble();
            vpFilters.scrollNextItem();
        }
        // Fraction of the line's travel: 200 ms into a page gives 0.5 and x = width * 0.5. After
        // 400 ms the factor exceeds 1, so x keeps falling below zero and reaches about -2.75 *
        // width at 1499 ms.
        float moveFactor = (float) (currentTime % ITEM_TIME_INTERVAL) / ITEM_TIME_MOVING;
        AppGuideFilterItemView filterItemView = filterItemViews.get(page);
        if(filterItemView != null) {
            filterItemView.setDivideLineX(filterItemView.getWidth() * (1.0f - moveFactor));
        }

        // Overall progress in hundredths of a segment: at 2250 ms, page is 1 and progress 0.5,
        // giving 150, which fills the first segment and half of the second.
        float progress = (float) (currentTime % ITEM_TIME_INTERVAL) / ITEM_TIME_INTERVAL;
        segmentPb.setProgress((int) ((page + progress) * SegmentProgressBar.ITEM_PROGRESS_BAR_MAX));
        // The next tick is scheduled only after this one has run, so tick chains never overlap.
        timeTaskHandler.sendEmptyMessageDelayed(UPDATE_MESSAGE, UPDATE_TIME_INTERVAL);
    }

    private void setAllFilterItemViewMoveAble() {
        for(AppGuideFilterItemView filterItemView : filterItemViews) {
            filterItemView.setMoveAble(true);
        }
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Hops to the UI thread because notifyTimeTask touches views; returning false lets the
        // Handler's own handleMessage run as well.
        if(msg.what == UPDATE_MESSAGE) {
            ThreadUtils.runOnUiThread(this::notifyTimeTask);
        }
        return false;
    }

    /**
     * quitSafely lets messages that are already due finish and drops later ones; after this, start
     * can no longer schedule ticks.
     */
    public void release() {
        if(handlerThread != null) {
            handlerThread.quitSafely();
        }
    }

    /**
     * Does nothing while already moving, so repeated touches cannot stack several tick chains.
     */
    public void start() {
        if(!isMoving) {
            isMoving = true;
            timeTaskHandler.sendEmptyMessageDelayed(UPDATE_MESSAGE, UPDATE_TIME_INTERVAL);
        }
    }

    /**
     * Removing pending messages breaks the chain; a tick already handed to the UI thread is
     * stopped by the isMoving check.
     */
    public void stop() {
        if(isMoving) {
            isMoving = false;
            timeTaskHandler.removeMessages(UPDATE_MESSAGE);
        }
    }
}
