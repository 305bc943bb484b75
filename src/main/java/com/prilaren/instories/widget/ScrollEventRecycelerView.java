/*
 * RecyclerView that posts a ToggleState on EventBus when the user scrolls far enough. It posts
 * enabled true after more than 180 px down while controls are visible, and false after more than
 * 180 px up while they are hidden. The same ToggleState instance is mutated and posted each time.
 */
package com.prilaren.instories.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.instories.event.ToggleState;

import org.greenrobot.eventbus.EventBus;

public class ScrollEventRecycelerView extends RecyclerView {
    private static final int HIDE_THRESHOLD = 180;
    private int scrolledDistance = 0;
    private boolean controlsVisible = true;
    private ToggleState scrollEvent = new ToggleState(false);

    public ScrollEventRecycelerView(Context context) {
        this(context, null);
    }

    public ScrollEventRecycelerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollEventRecycelerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Needs a LinearLayoutManager; while item 0 is still the first visible item,
                // nothing is counted or posted.
                int firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                if (firstVisibleItem >= 1) {
                    // The threshold is tested before this callback's dy is added; e.g. two 100 px
                    // steps down reach 200, and the post fires on the next scroll callback.
                    if (scrolledDistance > HIDE_THRESHOLD && controlsVisible) {

                        scrollEvent.enabled = true;
                        EventBus.getDefault().post(scrollEvent);

                        controlsVisible = false;
                        scrolledDistance = 0;
                    } else if (scrolledDistance < -HIDE_THRESHOLD && !controlsVisible) {
                        scrollEvent.enabled = false;
                        EventBus.getDefault().post(scrollEvent);

                        controlsVisible = true;
                        scrolledDistance = 0;
                    }
                    // Only scrolling toward the pending toggle adds up; scrolling the other way
                    // leaves the count unchanged.
                    if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
                        scrolledDistance += dy;
                    }
                }
            }
        });
    }
}
