package com.prilaren.instories.horizontalrecyclerview;

/**
 * Told by PageIndicatorHelper when the page of a paged list changes. Pages are counted from 1.
 */
public interface PageScrollListener {

    void onPageSelected(int oldPage, int newPage, int total);

    void onPageScrollStateChanged(int state);

    void onScrollLeft();

    void onScrollRight();
}
