/*
 * Shows a full-screen, auto-advancing preview of one folder's work units. Construction looks up
 * the folder, builds a pager with one PreviewMyStoryItemView per unit and a segmented progress
 * bar, then starts a main-thread tick loop. Each 50 ms tick adds to currentTime, which picks the
 * page at 3000 ms per unit and drives the progress bar, while taps and swipes move currentTime to
 * a page start or close the preview. The loop stops on close, pauses on detach and resumes on
 * reattach.
 */
package com.prilaren.instories.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.Folder;
import com.prilaren.instories.configmodel.UserWorkUnit;
import com.prilaren.instories.manager.UserWorkStore;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.widget.guide.SegmentProgressBar;

public class PreviewMyStoryView extends FrameLayout implements Handler.Callback {
    private static final String TAG = "PreviewMyStoryView";
    private static final long PER_ITEM_SHOW_TIME = 3000;
    private static final long TIME_INTERVAL = 50;
    private static final int UPDATE_MESSAGE = 0;
    /**
     * Covers load without disk or memory caching, so each page fetches its image anew.
     */
    private static final RequestOptions options = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true);


    @BindView(R.id.iv_close_preview)
    ImageView ivClosePreview;
    @BindView(R.id.tv_edit)
    TextView tvEdit;
    @BindView(R.id.vp_preview)
    ViewPager vpPreview;
    @BindView(R.id.cl_root)
    ConstraintLayout clRoot;
    @BindView(R.id.v_touch)
    View vTouch;


    private Context mContext;
    /**
     * Bound to the main looper with this view as the callback, so ticks and page changes run on
     * the UI thread.
     */
    private final Handler scrollTaskHandler;
    private PagerAdapter vpPreviewAdapter;
    private Callback callback;

    private SegmentProgressBar segmentProgressBar;
    private long folderId;
    private Folder folder;
    /**
     * Elapsed preview time in ms across all pages; the page index is currentTime / 3000.
     */
    private long currentTime;

    private long downTime;
    private float downRawX;
    private float downRawY;
    /**
     * Set when a detach interrupted a pending tick, so the next attach restarts the loop.
     */
    private boolean pausedOnDetach;

    public PreviewMyStoryView(@NonNull Context context, long folderId) {
        super(context);
        mContext = context;
        this.folderId = folderId;
        scrollTaskHandler = new Handler(Looper.getMainLooper(), this);
        init();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        LayoutInflater from = LayoutInflater.from(mContext);

        View view = from.inflate(R.layout.view_preview_mystory, this);
        ButterKnife.bind(this, view);

        // Consumes all touches on the root so none pass to views behind the preview.
        clRoot.setOnTouchListener((v, event) -> true);

        ivClosePreview.setOnClickListener(v -> onClose());

        tvEdit.setOnClickListener(v -> {
            onEdit();
        });

        vTouch.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downTime = System.currentTimeMillis();
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    return true;
                case MotionEvent.ACTION_UP:
                    float raw_Y = event.getRawY() - downRawY;
                    float raw_X = event.getRawX() - downRawX;
                    // A fast downward swipe closes: under 300 ms, mostly vertical and more than 50
                    // px down, e.g. 120 px down and 20 px sideways in 150 ms.
                    if (System.currentTimeMillis() - downTime < 300 && Math.abs(raw_Y) > Math.abs(raw_X) && raw_Y > 50) {
                        onClose();
                        return true;
                    }

                    // A tap under 200 ms that stays within the touch slop on both axes steps back
                    // on the left half of this view and forward on the right half.
                    if (System.currentTimeMillis() - downTime < 200 && Math.abs(raw_Y) < ViewConfiguration.get(mContext).getScaledTouchSlop() && Math.abs(raw_X) < ViewConfiguration.get(mContext).getScaledTouchSlop()) {
                        float x = event.getX();
                        if (x < getWidth() / 2f) {
                            onLast();
                        } else {
                            onNext();
                        }
                    }

                    return false;
            }
            return false;
        });

        ViewGroup.LayoutParams lp = vpPreview.getLayoutParams();
        lp.width = DisplayUtils.getScreenWidth();
        // Sizes the pager at 9:16 from the screen width, so 1080 px wide gives 1920 px high.
        lp.height = (int) (lp.width * 16 / 9f);
        vpPreview.setLayoutParams(lp);


        folder = UserWorkStore.getInstance().findFolderById(folderId);
        // Without a folder or unit list, no progress bar, adapter or ticks are created.
        if (folder != null && folder.workUnits != null) {
            // One segment per work unit.
            segmentProgressBar = new SegmentProgressBar(mContext, folder.workUnits.size(),
                    Color.WHITE, DisplayUtils.dpToPx(2.f), DisplayUtils.dpToPx(2.f));
            ConstraintLayout.LayoutParams progressLp = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(3.f));
            progressLp.topToTop = R.id.vp_preview;
            progressLp.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            progressLp.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            progressLp.topMargin = DisplayUtils.dpToPx(7.f);
            progressLp.leftMargin = DisplayUtils.dpToPx(10.f);
            progressLp.rightMargin = DisplayUtils.dpToPx(10.f);
            segmentProgressBar.setLayoutParams(progressLp);


            clRoot.addView(segmentProgressBar);


            vpPreviewAdapter = new PagerAdapter() {
                @Override
                public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                    container.removeView(((View) object));
                }

                @Override
                public int getCount() {
                    // Reads the folder's list on each call, so the count follows its current size.
                    return folder == null || folder.workUnits == null ? 0 : folder.workUnits.size();
                }

                @NonNull
                @Override
                public Object instantiateItem(@NonNull ViewGroup container, int position) {
                    // Each page gets its own callback: edit uses the captured position, while
                    // close and navigation go through this view so currentTime stays in step.
                    PreviewMyStoryItemView view = new PreviewMyStoryItemView(mContext, folder.workUnits.size());
                    Glide.with(mContext)
                            .load(folder.workUnits.get(position).cover)
                            .apply(options)
                            .into(view.getIvContent());

                    view.setCallback(new PreviewMyStoryItemView.Callback() {
                        @Override
                        public void onClose() {
                            PreviewMyStoryView.this.onClose();
                        }

                        @Override
                        public void onEdit() {
                            if (callback != null) {
                                callback.onEdit(folder.workUnits.get(position));
                            }
                        }

                        @Override
                        public void onLast() {
                            PreviewMyStoryView.this.onLast();
                        }

                        @Override
                        public void onNext() {
                            PreviewMyStoryView.this.onNext();
                        }
                    });

                    // The same view is added and returned, since isViewFromObject compares by
                    // identity.
                    view.setTag(position);
                    container.addView(view);
                    return view;
                }

                @Override
                public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                    return view == object;
                }
            };
            vpPreview.setOffscreenPageLimit(1);
            vpPreview.setAdapter(vpPreviewAdapter);

            // Posting waits for the pager to be handled first; the first tick then follows 50 ms
            // later.
            vpPreview.post(() -> {
                scrollTaskHandler.sendEmptyMessageDelayed(UPDATE_MESSAGE, 50);
            });
        }

    }

    /**
     * Removing the pending tick stops the auto-advance.
     */
    private void onClose() {
        if (callback != null) {
            callback.onClose();
        }
        scrollTaskHandler.removeMessages(UPDATE_MESSAGE);
    }

    private void onEdit() {
        // Edits the unit on the current page; the empty-list check keeps the lookup in range.
        if (callback != null && folder != null && folder.workUnits != null && !folder.workUnits.isEmpty()) {
            callback.onEdit(folder.workUnits.get(vpPreview.getCurrentItem()));
        }
    }

    private void onLast() {
        if (vpPreview.getCurrentItem() > 0) {
            // Moving back resets time to the start of the earlier page, e.g. from page 2 to 3000
            // ms; on the first page it closes instead.
            currentTime = (vpPreview.getCurrentItem() - 1) * PER_ITEM_SHOW_TIME;
            vpPreview.setCurrentItem(vpPreview.getCurrentItem() - 1, false);
        } else {
            onClose();
        }
    }

    private void onNext() {
        if (vpPreviewAdapter != null && vpPreview.getCurrentItem() < vpPreviewAdapter.getCount() - 1) {
            // On the last page, or with no adapter, the preview closes instead.
            currentTime = (vpPreview.getCurrentItem() + 1) * PER_ITEM_SHOW_TIME;
            vpPreview.setCurrentItem(vpPreview.getCurrentItem() + 1, false);
        } else {
            onClose();
        }
    }

    /**
     * Maps time to a page, so 7400 ms gives page 2. If that differs from the shown page it
     * switches, or closes once past the last page; otherwise it passes currentTime / 3000 × 100 to
     * the progress bar, so 4500 ms gives 150.
     */
    private void update() {
        int i = (int) (currentTime / (float) PER_ITEM_SHOW_TIME);
        if (i != vpPreview.getCurrentItem()) {
            if (i < vpPreviewAdapter.getCount()) {
                vpPreview.setCurrentItem(i, false);
            } else {
                onClose();
            }
        } else {
            int progress = (int) (currentTime / (float) PER_ITEM_SHOW_TIME * 100);
            segmentProgressBar.setProgress(progress);
        }
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        if (msg.what == UPDATE_MESSAGE) {
            currentTime += TIME_INTERVAL;
            // The next tick is queued before update, so an onClose inside update still removes it
            // and ends the loop.
            scrollTaskHandler.sendEmptyMessageDelayed(UPDATE_MESSAGE, TIME_INTERVAL);
            update();
        }
        return false;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (pausedOnDetach) {
            pausedOnDetach = false;
            scrollTaskHandler.sendEmptyMessageDelayed(UPDATE_MESSAGE, TIME_INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only a pending tick marks the view paused; currentTime keeps its value, so reattaching
        // resumes from the same point.
        if (scrollTaskHandler.hasMessages(UPDATE_MESSAGE)) {
            pausedOnDetach = true;
            scrollTaskHandler.removeMessages(UPDATE_MESSAGE);
        }
        super.onDetachedFromWindow();
    }

    public interface Callback {
        void onClose();

        void onEdit(UserWorkUnit unit);
    }
}
