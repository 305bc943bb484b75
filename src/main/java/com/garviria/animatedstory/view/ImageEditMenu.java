/*
 * Edit bar with four fixed actions, Replace, Filter, Adjustment and Delete, shown through a
 * TabBar. Each item carries its Type and an action that forwards that Type to the registered
 * Callback. The TabBar's viewProvider turns each item into a transparent button with its icon
 * above the title. Icons are stored on items as a drawable resource id converted to a string,
 * which the provider parses back to an int.
 */
package com.garviria.animatedstory.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garviria.instories.R;
import com.welmerel.hgy.view.TabBar;

import com.prilaren.instories.util.DisplayUtils;

import java.util.ArrayList;

public class ImageEditMenu extends FrameLayout {
    private TabBar tabBar;
    private Callback callback;

    public ImageEditMenu(@NonNull Context context) {
        this(context, null);
    }

    public ImageEditMenu(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The action lambda captures the item itself, so a click reports that item's type. Every Type
     * value has a case here.
     */
    private TabBarItem createItem(Type type) {
        TabBarItem item = new TabBarItem();
        item.type = type;
        item.action = () -> onItemClick(item);
        switch (type) {
            case REPLACE:
                item.title = "Replace";
                // The resource id is stored as a decimal string in the String image field and
                // parsed back with Integer.parseInt in the view provider.
                item.image = String.valueOf(R.drawable.icon_replace);
                break;
            case FILTER:
                item.title = "Filter";
                item.image = String.valueOf(R.drawable.edit_tab_icon_filter_7);
                break;
            case ADJUSTMENT:
                item.title = "Adjustment";
                item.image = String.valueOf(R.drawable.edit_tab_icon_adjust_7);
                break;
            case DELETE:
                item.title = "Delete";
                item.image = String.valueOf(R.drawable.icon_delete_big);
                break;
        }

        return item;
    }

    private void init() {
        setBackgroundColor(0xfff7f7f7);
        tabBar = new TabBar(getContext());

        // The tab bar is 60 dp tall and vertically centered in this frame.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(60));
        params.gravity = Gravity.CENTER_VERTICAL;
        addView(tabBar, params);

        ArrayList<TabBar.Item> tabBarItems = new ArrayList<>();
        tabBarItems.add(createItem(Type.REPLACE));
        tabBarItems.add(createItem(Type.FILTER));
        tabBarItems.add(createItem(Type.ADJUSTMENT));
        tabBarItems.add(createItem(Type.DELETE));

        // Builds the button for one item; e.image must hold an integer string, or parseInt throws
        // NumberFormatException.
        tabBar.viewProvider = (ctx, e) -> {
            Button button = new Button(ctx);
            button.setBackgroundColor(Color.TRANSPARENT);
            button.setText(e.title);
            button.setTextColor(0xff1a1a1a);
            button.setTextSize(9);
            button.setAllCaps(false);

            Drawable drawable = getResources().getDrawable(Integer.parseInt(e.image));
            String s = "init: " + drawable.getMinimumWidth() + " " + drawable.getMinimumHeight();
            // Bounds must be set explicitly because setCompoundDrawables, unlike its
            // WithIntrinsicBounds variant, uses the drawable's current bounds; the minimum size is
            // used here.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

            button.setCompoundDrawables(null, drawable, null, null);
            int p = DisplayUtils.dpToPx(3);
            button.setPadding(p, p, p, p);
            return button;
        };
        tabBar.optional = false;
        tabBar.margin = DisplayUtils.dpToPx(20);
        // The provider and settings are assigned first, so they are in place when the items are
        // handed to the tab bar.
        tabBar.setItems(tabBarItems);
    }

    /**
     * With no callback registered, clicks are dropped.
     */
    private void onItemClick(TabBarItem item) {
        if (callback != null) {
            callback.onClick(item.type);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public enum Type{
        REPLACE,
        FILTER,
        ADJUSTMENT,
        DELETE,
    }

    /**
     * Adds the Type to the generic item so a click can be mapped back to its action.
     */
    private static class TabBarItem extends TabBar.Item {
        Type type;
    }

    /**
     * Receives the Type of the tapped item.
     */
    public static interface Callback {
        void onClick(Type type);
    }
}
