/*
 * A horizontal tab bar of background-editing actions, shown on a light grey strip. setType chooses
 * which actions appear and rebuilds the bar. Each tab is a TabBarItem that carries its Type, and
 * its action passes that Type to the registered Callback. Each tab's button is built by the
 * TabBar's viewProvider from the item's title and icon resource. Until setType is called the bar
 * is empty, because a null tabType matches no branch in updateItems.
 */
package com.prilaren.instories.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prilaren.instories.R;
import com.welmerel.hgy.view.TabBar;

import com.prilaren.instories.util.DisplayUtils;

import java.util.ArrayList;

/**
 * Function: 背景编辑功能菜单
 */
public class BackgroundMenu extends FrameLayout {
    /**
     * Clicks are dropped while this is null, so set it before the bar is shown if taps must be
     * handled.
     */
    private Callback callback;
    private TabBar tabBar;
    /**
     * Stays null until setType is called; updateItems treats null as "no items".
     */
    private TabType tabType;

    /**
     * Adds the action Type to TabBar's generic item so the click handler can report which action
     * was tapped.
     */
    private static class TabBarItem extends TabBar.Item {
        Type type;
    }

    public BackgroundMenu(@NonNull Context context) {
        this(context, null);
    }

    public BackgroundMenu(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setBackgroundColor(0xFFF7F7F7);

        tabBar = new TabBar(getContext());
        // Full width, 55dp tall converted to pixels, and vertically centred inside this
        // FrameLayout.
        FrameLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(55));
        params.gravity = Gravity.CENTER_VERTICAL;
        addView(tabBar, params);

        // Called by TabBar for each item; it renders the title with the icon above the text.
        tabBar.viewProvider = (context, item) -> {
            Button button = new Button(context);
            button.setBackgroundColor(Color.TRANSPARENT);
            button.setText(item.title);
            button.setTextColor(0xFF1A1A1A);
            button.setTextSize(7f);

            // item.image holds a drawable resource id written as decimal text by createItem, so
            // parseInt turns it back into the id; any non-numeric image would throw
            // NumberFormatException here.
            Drawable drawable = getResources().getDrawable(Integer.parseInt(item.image));
            String s = "init: " + drawable.getMinimumWidth() + " " + drawable.getMinimumHeight();
            // setCompoundDrawables uses the drawable's own bounds, so they must be set first or
            // the icon draws at zero size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            button.setCompoundDrawables(null, drawable, null, null);
            button.setPadding(0, 0, 0, 0);

            return button;
        };
        tabBar.optional = false;
        tabBar.margin = DisplayUtils.dp2px(20);

        // On first construction tabType is still null, so this installs an empty item list.
        updateItems();
    }

    private void onItemClick(TabBarItem item) {
        if (callback != null) {
            callback.onClick(item.type);
        }
    }

    /**
     * Builds a fresh list on every call, and setItems replaces the bar's contents; list order is
     * tab order from left to right. COLOR yields two tabs, IMAGE_NO_INFO four, and IMAGE_INFO the
     * same four plus Info.
     */
    private void updateItems() {
        ArrayList<TabBar.Item> items = new ArrayList<>();
        if (tabType == TabType.IMAGE_INFO) {
            items.add(createItem(Type.REPLACE));
            items.add(createItem(Type.FILTER));
            items.add(createItem(Type.ADJUSTMENT));
            items.add(createItem(Type.DELETE));
            items.add(createItem(Type.INFO));
        } else if (tabType == TabType.COLOR) {
            items.add(createItem(Type.REPLACE));
            items.add(createItem(Type.DELETE));
        } else if (tabType == TabType.IMAGE_NO_INFO) {
            items.add(createItem(Type.REPLACE));
            items.add(createItem(Type.FILTER));
            items.add(createItem(Type.ADJUSTMENT));
            items.add(createItem(Type.DELETE));
        }
        tabBar.setItems(items);
    }

    private TabBarItem createItem(Type type) {
        TabBarItem item = new TabBarItem();
        item.type = type;
        // The lambda captures this same item, so the click reports the item's own type.
        item.action = () -> onItemClick(item);
        switch (type) {
            case REPLACE:
                item.title = "Replace";
                // The resource id is stored as a string because the image field is a String; the
                // viewProvider parses it back.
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
            case INFO:
                item.title = "Info";
                item.image = String.valueOf(R.drawable.icon_info);
                break;
        }
        return item;
    }

    /**
     * Replaces the whole tab set for the new mode; call it whenever the selected background
     * changes between colour and image.
     */
    public void setType(TabType tabType) {
        this.tabType = tabType;
        updateItems();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public enum TabType {
        COLOR, IMAGE_NO_INFO, IMAGE_INFO
    }

    public enum Type {
        REPLACE, FILTER, ADJUSTMENT, DELETE, INFO
    }

    public interface Callback {
        void onClick(BackgroundMenu.Type type);
    }
}
