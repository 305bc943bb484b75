package com.garviria.animatedstory.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The support library's ViewPager (and its PageTransformer) under the name GalleryViewPager1 and
 * CardPageTransformer use.
 */
public class ViewPager1 extends androidx.viewpager.widget.ViewPager {
    public ViewPager1(Context context) {
        super(context);
    }

    public ViewPager1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
