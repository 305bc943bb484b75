/*
 * A horizontally scrolling tab strip. setItems turns each Item into a view, from viewProvider or a
 * plain Button, inside one horizontal LinearLayout. onMeasure then sizes and spaces those views
 * from the bar's measured width before the normal measure pass. A click maps the view back to its
 * index and calls switchTo, which moves the selected state when optional is set, may run the
 * item's action, and smooth-scrolls to centre the item. setItems must run before any switchTo
 * call, since switchTo reads items.
 */
package com.welmerel.hgy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import app.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class TabBar extends HorizontalScrollView {

    private static final String TAG = "TabBar";

    //layout params
    public int margin = DensityUtil.dp2px(10);
    /**
     * Gap between neighbouring items. margin is the space before the first item and after the
     * last.
     */
    public int inset = DensityUtil.dp2px(10);
    public int minItemWidth = DensityUtil.dp2px(60);
    /**
     * A positive value fixes every item's width. 0 or less lets onMeasure compute it with
     * itemWidth(...).
     */
    public int itemWidth = 0;
    /**
     * Passed straight to each item's layout height. -1 equals LayoutParams.MATCH_PARENT.
     */
    public int itemHeight = -1;

    //functional behaviors
    public boolean optional = false;
    /**
     * Only changed by switchTo when optional is true, and reset to -1 by setItems.
     */
    public int currentIndex = -1;


    //items
    private List<Item> items;
    /**
     * Holds the view for the entry of items at the same index.
     */
    private ArrayList<View> itemViews;

    private LinearLayout buttonContainer;

    public static class Item {
        public interface Action {
            void onCall();
        }

        public String title;
        public String image;
        public View view;
        public int minItemWidth;
        public Action action;
    }

    public interface ViewProvider {
        @NonNull
        View viewByItem(Context context, TabBar.Item item);
    }

    public ViewProvider viewProvider;

    public TabBar(Context context) {
        super(context);
        init();
    }

    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setHorizontalScrollBarEnabled(false);

        buttonContainer = new LinearLayout(getContext());
        buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(buttonContainer);

        // The FrameLayout params exist only after addView.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) buttonContainer.getLayoutParams();
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;

        itemViews = new ArrayList<>();
    }

    private float itemWidth(int itemCount, float containerWidth, float margin, float inset,
                            float minItemWidth) {
        if (itemCount <= 0) {
            return 0;
        }

        // Solves 2*margin + n*w + (n-1)*inset = containerWidth for w. Example: width 400, margin
        // 10, inset 10 and 4 items give (400-20+10)/4 - 10 = 87.5.
        float itemWidth = (containerWidth - 2 * margin + inset) / itemCount - inset;

        if (itemWidth < minItemWidth) {
            // When items would be too narrow, the width is chosen so that a whole-plus-half count
            // of items spans adjust. Example: width 300, margin 10, inset 10, min 60: adjust is
            // 295, round(295/70 - 1) = 3, 295/3.5 - 10 ≈ 74.3.
            float adjust = (containerWidth - margin + 0.5f * inset);
            itemWidth = adjust / (Math.round(adjust / (minItemWidth + inset) - 1) + 0.5f) -
                    inset;
        }

        return itemWidth;
    }

    /**
     * The provider gets first chance. If it is unset or returns null, a Button showing the item's
     * title with a fixed background colour is used.
     */
    private View viewByItem(Item item) {
        View v = null;

        if (viewProvider != null) {
            v = viewProvider.viewByItem(getContext(), item);
        }

        if (v  == null) {
            //use button by default
            Button b = new Button(getContext());
            b.setText(item.title);
            b.setBackgroundColor(0xffffff00);
            v = b;
        }

        return v;
    }

    public List<Item> getItems(){
        return items;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeVal = MeasureSpec.getSize(widthMeasureSpec);
        int width = sizeVal;

        int itemWidth_ = this.itemWidth;
        // The computed width is truncated to an int. With no items it is 0.
        if (itemWidth_ <= 0) {
            itemWidth_ = (int) itemWidth(itemViews.size(), width, margin, inset, minItemWidth);
        }

        for (int i = 0; i < itemViews.size(); i++) {
            View v = itemViews.get(i);
            Item item = items.get(i);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
            params.gravity = Gravity.CENTER;
            // An item's own minItemWidth can widen it but never narrow it.
            params.width = Math.max(itemWidth_, item.minItemWidth);
            params.height = itemHeight;
            // With a single item, it gets margin on both sides.
            params.leftMargin = i == 0 ? margin : inset;
            params.rightMargin = i == items.size() - 1 ? margin : 0;
            v.setLayoutParams(params);
        }

        // The params are set first so this pass measures the strip with them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setItems(@NonNull List<Item> items) {
        this.items = items;
        currentIndex = -1;

        for (View v: itemViews) {
            buttonContainer.removeView(v);
        }
        itemViews.clear();
        for (Item item: items) {
            View v = viewByItem(item);
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is looked up from the clicked view, so it matches the current
                    // itemViews list.
                    int ind = itemViews.indexOf(v);
                    switchTo(ind, true);
                }
            });
            // Each Item is given its view, which switchTo later uses for selection and scrolling.
            item.view = v;
            buttonContainer.addView(v);
            itemViews.add(v);
        }

        // Triggers onMeasure, which sizes the new views.
        requestLayout();
    }

    //procedures
    public void switchTo(int index) {
        // No action is run, but the bar still scrolls.
        switchTo(index, false);
    }

    public void switchTo(int index, boolean action) {
        switchTo(index, action, true);
    }

    public void switchTo(int index, boolean action, boolean scroll) {
        // Out-of-range indexes, including -1 from a failed lookup, are ignored.
        if (index < 0 || index >= items.size()) return;
        // With optional false, currentIndex stays -1, so every tap reruns the action. With
        // optional true, tapping the selected item does nothing.
        if (currentIndex == index) return;

        Item item = items.get(index);

        if (optional) {
            currentIndex = index;
            for (Item other: items) {
                other.view.setSelected(false);
            }

            item.view.setSelected(true);
        }

        if (action) {
            if (item.action != null) {
                item.action.onCall();
            }
        }

        if (scroll) {
            float dx;
            float vsx = item.view.getX() + item.view.getWidth() / 2f;
            float hw = getWidth() / 2f;
            dx = vsx - hw;
            float xLimit = buttonContainer.getWidth() - getWidth();
            // Centres the item, clamped to the scrollable range. Example: item x 300, width 80,
            // viewport 400, strip 800 gives dx = 340 - 200 = 140, within [0, 400].
            dx = Math.min(Math.max(dx, 0), xLimit);

            smoothScrollTo((int)dx, 0);
        }
    }

    public void switchTo(@NonNull Item item) {
        // Item does not override equals, so the lookup is by identity. An item not in the list
        // yields -1 and is ignored.
        switchTo(items.indexOf(item));
    }
}
