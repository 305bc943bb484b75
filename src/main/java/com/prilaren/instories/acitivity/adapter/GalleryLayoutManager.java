package com.prilaren.instories.acitivity.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A one-row gallery: items are laid out along the orientation, a snap helper settles the nearest
 * item in the centre, and an optional transformer is told, after every layout and scroll, how far
 * each child's centre lies from the centre of the list, in child widths (0 at the centre, -1 one
 * item to the left, 1 one item to the right).
 */
public class GalleryLayoutManager extends LinearLayoutManager {

    private ItemTransformer itemTransformer;
    private RecyclerView recyclerView;

    public GalleryLayoutManager(int orientation) {
        // LinearLayoutManager does not use the context it is given.
        super(null, orientation, false);
    }

    /**
     * Sets this manager and a centre snap on the list, then scrolls to selectedPosition when it is
     * 0 or more.
     */
    public void attach(RecyclerView recyclerView, int selectedPosition) {
        this.recyclerView = recyclerView;
        recyclerView.setLayoutManager(this);
        new LinearSnapHelper().attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                transformChildren();
            }
        });
        if (selectedPosition >= 0) {
            scrollToPosition(selectedPosition);
        }
    }

    public void setItemTransformer(ItemTransformer itemTransformer) {
        this.itemTransformer = itemTransformer;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        transformChildren();
    }

    private void transformChildren() {
        if (itemTransformer == null) {
            return;
        }
        boolean horizontal = getOrientation() == HORIZONTAL;
        float parentCenter = horizontal
                ? (getWidth() - getPaddingLeft() - getPaddingRight()) / 2.0f + getPaddingLeft()
                : (getHeight() - getPaddingTop() - getPaddingBottom()) / 2.0f + getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == null) {
                continue;
            }
            float size = horizontal ? getDecoratedMeasuredWidth(child) : getDecoratedMeasuredHeight(child);
            if (size <= 0) {
                continue;
            }
            float childCenter = horizontal
                    ? (getDecoratedLeft(child) + getDecoratedRight(child)) / 2.0f
                    : (getDecoratedTop(child) + getDecoratedBottom(child)) / 2.0f;
            itemTransformer.transformPage(this, child, (childCenter - parentCenter) / size);
        }
    }

    public interface ItemTransformer {
        void transformPage(GalleryLayoutManager layoutManager, View item, float fraction);
    }
}
