package com.prilaren.instories.horizontalrecyclerview;

/**
 * Paging of a horizontal list; the panels implement its callback to hear the page index.
 */
public class PagingScrollHelper {

    public interface PageScrollCallback {
        void onPageChange(int index);
    }
}
