package com.garviria.animatedstory.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * LinearLayoutManager used by the text animation and music crop panels.
 */
public class LLinearLayoutManager extends LinearLayoutManager {
    public LLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
