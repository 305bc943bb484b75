package com.prilaren.instories.acitivity;

import androidx.viewpager.widget.ViewPager;

/**
 * Keeps the template strip of TemplateGroupActivity on the page the user swiped to, and loads
 * that page's video or image.
 */
public class TemplateGroupPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    private final TemplateGroupActivity activity;

    public TemplateGroupPageChangeListener(TemplateGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.onItemClick(position);
        if (activity.dynamic) {
            activity.loadVideoAt(position);
        } else {
            activity.loadImageAt(position);
        }
    }
}
