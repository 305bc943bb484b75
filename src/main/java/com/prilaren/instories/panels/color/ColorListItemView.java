/*
 * Draws one palette swatch as a filled circle inset 2.5dp on each side, under a full-size 1.5dp
 * ring in a fixed color that marks the selected item. setColor stores the color as well as
 * painting it, so getColor returns the last value given.
 */
package com.prilaren.instories.panels.color;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welmerel.hgy.view.CircleStrokeView;
import com.welmerel.hgy.view.CircleView;

import com.prilaren.instories.util.DisplayUtils;

public class ColorListItemView  extends FrameLayout {


    private CircleView circleView;
    private CircleStrokeView circleStrokeView;
    private int color;
    public ColorListItemView(@NonNull Context context) {
        super(context);
        init();

    }

    public ColorListItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    /**
     * The ring is added after the fill so it draws on top, and the fill's inset leaves a gap
     * between them.
     */
    private void init() {
        circleView = new CircleView(getContext());
        LayoutParams fl = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        int w = DisplayUtils.dp2px(2.5f);
        fl.setMargins(w, w, w, w);
        addView(circleView, fl);

        circleStrokeView = new CircleStrokeView(getContext());
        circleStrokeView.setStrokeWidth(DisplayUtils.dp2px(1.5f));
        circleStrokeView.setStrokeColor(Color.parseColor("#6060D8"));
        addView(circleStrokeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        circleView.setFillColor(color);
    }

    @Override
    public void setSelected(boolean selected) {
        // Only shows or hides the ring; the fill circle keeps its color either way.
        circleStrokeView.setVisibility(selected ? VISIBLE : INVISIBLE);
    }
}
