/*
 * TextView with fixed styling applied by every constructor: 12sp text, grey colour and centred
 * gravity.
 */
package com.garviria.animatedstory.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class ScaleTextView extends TextView {
    public ScaleTextView(Context context) {
        super(context);
        init();
    }

    public ScaleTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScaleTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The one-argument setTextSize reads the value as scaled pixels (sp).
        setTextSize(12);
        setTextColor(Color.parseColor("#999999"));
        setGravity(Gravity.CENTER);
    }
}
