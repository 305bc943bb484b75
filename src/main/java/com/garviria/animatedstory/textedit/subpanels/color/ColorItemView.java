/*
 * Draws one round color swatch as stacked layers: a filled circle, a thin outline, an image
 * background for special entries, and a check mark on top. setColorItem chooses which layers are
 * visible from the item, and setSelected toggles only the check mark, so both must be called
 * whenever a view is rebound.
 */
package com.garviria.animatedstory.textedit.subpanels.color;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.garviria.instories.R;
import com.welmerel.hgy.view.CircleStrokeView;
import com.welmerel.hgy.view.CircleView;

import com.prilaren.instories.util.DisplayUtils;

public class ColorItemView extends FrameLayout {
    private static final String TAG = "ColorItemView";

    private ColorItem colorItem;
    private CircleView circleView;
    private CircleStrokeView strokeView;

    private ImageView checkView;

    private ImageView backgroundView;

    public ColorItemView(Context context) {
        super(context);
        init();
    }

    public ColorItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        initCircles();
        initCheckView();
    }

    /**
     * All three layers share one params object with a 4 dp margin, so they overlap exactly; the
     * check mark added later sits above them and reaches to 1 dp from the edge.
     */
    private void initCircles() {
        circleView = new CircleView(getContext());
        strokeView = new CircleStrokeView(getContext());
        strokeView.setStrokeWidth(2);
        backgroundView = new ImageView(getContext());

        LayoutParams cp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        int margin = DisplayUtils.dpToPx(4);
        cp.setMargins(margin, margin, margin, margin);
        addView(circleView, cp);
        addView(strokeView, cp);
        addView(backgroundView, cp);
    }

    private void initCheckView() {
        checkView = new ImageView(getContext());
        checkView.setImageResource(R.drawable.text_btn_color_choosed);
        checkView.setVisibility(View.INVISIBLE);

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        int margin = DisplayUtils.dpToPx( 1);
        lp.setMargins(margin, margin, margin, margin);
        checkView.setLayoutParams(lp);
        addView(checkView);
    }

    /**
     * Custom entries take priority over the color: a custom item whose value is 0 still shows the
     * board image, not the transparent one.
     */
    public void setColorItem(ColorItem colorItem) {
        this.colorItem = colorItem;

        int c = colorItem.colorValue;
        if (colorItem.isCustom) {
            backgroundView.setBackgroundResource(R.drawable.text_btn_color_board);
            backgroundView.setVisibility(View.VISIBLE);
            circleView.setVisibility(View.INVISIBLE);
            strokeView.setVisibility(View.INVISIBLE);
        } else if (c == 0) {
            backgroundView.setBackgroundResource(R.drawable.text_btn_color_alpha);
            backgroundView.setVisibility(View.VISIBLE);
            circleView.setVisibility(View.INVISIBLE);
            strokeView.setVisibility(View.INVISIBLE);
        } else {
            // Clears any image left from a previous binding, since this view may be reused for
            // another item.
            backgroundView.setBackgroundResource(0);
            backgroundView.setVisibility(View.INVISIBLE);
            circleView.setFillColor(c);
            circleView.setVisibility(View.VISIBLE);
            // A pure white fill gets a light grey outline so it stays visible; every other color
            // hides the outline.
            if (c == Color.WHITE) {
                strokeView.setStrokeColor(0xFFCDCDCD);
                strokeView.setVisibility(View.VISIBLE);
            } else {
                strokeView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void setSelected(boolean selected) {
        checkView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }
}
