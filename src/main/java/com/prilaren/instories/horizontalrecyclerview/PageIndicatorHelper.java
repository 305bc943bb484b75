package com.prilaren.instories.horizontalrecyclerview;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays a list out as a horizontal grid of rows x pageSize items a page, works out which page is
 * showing while it scrolls and tells the listener. Pages are counted from 1.
 */
public class PageIndicatorHelper {

    private int pageSize = 1;
    private int rows = 1;
    private int currentPage = 1;
    private int scrolledX;
    private RecyclerView recyclerView;
    private PageScrollListener pageScrollListener;

    public void setPageSize(int pageSize) {
        this.pageSize = Math.max(1, pageSize);
    }

    public void attachTo(Context context, RecyclerView recyclerView, int rows) {
        this.recyclerView = recyclerView;
        this.rows = Math.max(1, rows);
        recyclerView.setLayoutManager(new GridLayoutManager(context, this.rows, GridLayoutManager.HORIZONTAL, false));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                if (pageScrollListener != null) {
                    pageScrollListener.onPageScrollStateChanged(newState);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                scrolledX += dx;
                if (pageScrollListener != null) {
                    if (dx < 0) {
                        pageScrollListener.onScrollLeft();
                    } else if (dx > 0) {
                        pageScrollListener.onScrollRight();
                    }
                }
                int width = rv.getWidth();
                if (width <= 0) {
                    return;
                }
                int page = Math.min(getPageCount(), Math.round((float) scrolledX / width) + 1);
                if (page != currentPage) {
                    int old = currentPage;
                    currentPage = page;
                    if (pageScrollListener != null) {
                        pageScrollListener.onPageSelected(old, page, getPageCount());
                    }
                }
            }
        });
    }

    /** Number of pages of the attached list's items; 0 before attachTo or without an adapter. */
    public int getPageCount() {
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return 0;
        }
        int perPage = pageSize * rows;
        return (recyclerView.getAdapter().getItemCount() + perPage - 1) / perPage;
    }

    /** Shows the page with the given index, counted from 0; values past the end show the last. */
    public void setPage(int page) {
        if (recyclerView == null) {
            return;
        }
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        int index = Math.max(0, Math.min(page, count - 1));
        int width = recyclerView.getWidth();
        recyclerView.scrollBy(index * width - scrolledX, 0);
    }

    public void setPageScrollListener(PageScrollListener pageScrollListener) {
        this.pageScrollListener = pageScrollListener;
    }
}
