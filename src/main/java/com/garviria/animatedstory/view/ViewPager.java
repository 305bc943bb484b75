package com.garviria.animatedstory.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The support library's ViewPager under this package's name, for GalleryViewPager.
 */
public class ViewPager extends androidx.viewpager.widget.ViewPager {
    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
