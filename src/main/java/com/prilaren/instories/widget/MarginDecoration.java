/*
 * Item decoration that adds a right-side gap after some RecyclerView items. The margin is given in
 * dp and converted to pixels once.
 */
package com.prilaren.instories.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.instories.util.DisplayUtils;

public class MarginDecoration extends RecyclerView.ItemDecoration {
    private int margin;

    public MarginDecoration(int margin) {
        this.margin = DisplayUtils.dpToPx(margin);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // only items at even positions get a right margin
        if (parent.getChildLayoutPosition(view) % 2 == 0) {
            // Odd positions keep the zeroed rect that RecyclerView passes in, so they get no gap.
            outRect.set(0, 0, margin, 0);
        }
    }
}
