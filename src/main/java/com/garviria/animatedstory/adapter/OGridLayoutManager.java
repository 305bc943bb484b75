/*
 * Wraps GridLayoutManager so that a layout pass that throws does not crash the app. An
 * IndexOutOfBoundsException is dropped silently, and any other exception is printed. The
 * constructors only pass through to the parent class.
 */
package com.garviria.animatedstory.adapter;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class OGridLayoutManager extends GridLayoutManager {
    public OGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public OGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public OGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // If layout throws part way through, the pass ends there and the children stay as they
        // were left until the next layout.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
