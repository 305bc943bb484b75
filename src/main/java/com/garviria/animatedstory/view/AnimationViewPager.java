/*
 * A ViewPager whose paging can be switched off: after setSlide(false) it never intercepts touches,
 * so children receive them. It also consumes events that reach it without paging.
 */
package com.garviria.animatedstory.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class AnimationViewPager extends ViewPager {

    private static final String TAG = "AnimationViewPager";

    private boolean isSlide = true;
    public AnimationViewPager(@NonNull Context context) {
        super(context);
    }

    public AnimationViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isSlide){
            boolean b = super.onInterceptTouchEvent(ev);
            return b;
        }else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isSlide){
            return super.onTouchEvent(ev);
        }else {
            // Returns true, claiming the event while ignoring it, so no page change happens.
            return true;
        }

    }

    public void setSlide(boolean slide) {
        isSlide = slide;
    }
}
