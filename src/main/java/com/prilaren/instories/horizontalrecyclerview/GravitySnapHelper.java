/*
 * Pages a horizontal RecyclerView. findSnapView picks the child nearest the start edge, or defers
 * to LinearSnapHelper for centred snapping. findTargetSnapPosition turns a fling into the first
 * item of the next, previous or current page. calculateDistanceToFinalSnap gives the scroll needed
 * to line that item up. The settings are plain fields read on every call, so they can change
 * between gestures.
 */
package com.prilaren.instories.horizontalrecyclerview;

import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Snaps a horizontal list whole pages at a time: a fling or a drag settles on the first column of
 * a page of pageSize columns. With snapping disabled it behaves like a LinearSnapHelper.
 */
public class GravitySnapHelper extends LinearSnapHelper {

    private final int gravity;
    private final boolean snapLastItem;
    /**
     * setPageSize keeps this at least 1. Together with a span count of at least 1, that keeps the
     * per-page divisor in findTargetSnapPosition above zero.
     */
    private int pageSize = 1;
    private boolean enableSnap = true;
    private int spacing;
    private boolean snapToEdge;
    private RecyclerView recyclerView;

    public GravitySnapHelper(int gravity, boolean snapLastItem) {
        this.gravity = gravity;
        this.snapLastItem = snapLastItem;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = Math.max(1, pageSize);
    }

    public void setEnableSnap(boolean enableSnap) {
        this.enableSnap = enableSnap;
    }

    /** Gap in pixels kept between the snapped page and the list's edge. */
    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public void setSnapToEdge(boolean snapToEdge) {
        this.snapToEdge = snapToEdge;
    }

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
        this.recyclerView = recyclerView;
        super.attachToRecyclerView(recyclerView);
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if (!enableSnap) {
            return RecyclerView.NO_POSITION;
        }
        View current = findSnapView(layoutManager);
        if (current == null) {
            return RecyclerView.NO_POSITION;
        }
        int position = layoutManager.getPosition(current);
        // This is items per page: pageSize 5 on a two-span grid gives 10. From position 13 (page
        // 1), a forward fling targets 20 and a backward one targets 10. Only a view already on a
        // page's first item steps back a page, so position 10 flung backward gives 0. Zero
        // velocity returns the start of the current page.
        int columnsPerPage = pageSize * rowsOf(layoutManager);
        int page = position / columnsPerPage;
        if (velocityX > 0) {
            page++;
        } else if (velocityX < 0 && position % columnsPerPage == 0 && page > 0) {
            page--;
        }
        int target = page * columnsPerPage;
        int count = layoutManager.getItemCount();
        // A target past the end is clamped. With 18 items and 10 per page, 20 becomes 17 when
        // snapLastItem is set, or else 10, the start of the last page. An empty list ends at 0
        // through the max below.
        if (target >= count) {
            target = snapLastItem ? count - 1 : (count - 1) / columnsPerPage * columnsPerPage;
        }
        return Math.max(0, target);
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        if (!enableSnap) {
            return new int[]{0, 0};
        }
        // Any gravity other than CENTER, or CENTER with snapToEdge, aligns the item's left edge
        // instead of centring it.
        if (gravity == Gravity.CENTER && !snapToEdge) {
            return super.calculateDistanceToFinalSnap(layoutManager, targetView);
        }
        int[] out = new int[2];
        // Scrolling by this amount puts the item's decorated left edge spacing pixels past the
        // left padding. The vertical distance stays 0.
        out[0] = layoutManager.getDecoratedLeft(targetView) - layoutManager.getPaddingLeft() - spacing;
        return out;
    }

    @Nullable
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (!enableSnap || layoutManager.getChildCount() == 0) {
            return null;
        }
        if (gravity == Gravity.CENTER && !snapToEdge) {
            return super.findSnapView(layoutManager);
        }
        View closest = null;
        int best = Integer.MAX_VALUE;
        int start = layoutManager.getPaddingLeft();
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            // The comparison is strict, so a tie keeps the earlier child. Spacing is not
            // subtracted here, only in calculateDistanceToFinalSnap.
            int distance = Math.abs(layoutManager.getDecoratedLeft(child) - start);
            if (distance < best) {
                best = distance;
                closest = child;
            }
        }
        return closest;
    }

    /**
     * A non-grid layout counts as one row, while a GridLayoutManager contributes its span count.
     */
    private int rowsOf(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof androidx.recyclerview.widget.GridLayoutManager) {
            return ((androidx.recyclerview.widget.GridLayoutManager) layoutManager).getSpanCount();
        }
        return 1;
    }
}
