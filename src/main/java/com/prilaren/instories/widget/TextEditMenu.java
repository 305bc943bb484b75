/*
 * Shows a three-button bar (Edit, Copy, Delete) on a light grey background and reports the tapped
 * button's Type to a Callback. Each TabBarItem carries its Type and an action that calls
 * onItemClick. The TabBar's view provider turns each item into a transparent Button with its title
 * and an icon above the text. The icon travels in the item's string image field as a decimal
 * drawable resource id and is parsed back when the button is built.
 */
package com.prilaren.instories.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prilaren.instories.R;
import com.welmerel.hgy.view.TabBar;

import com.prilaren.instories.util.DisplayUtils;

import java.util.ArrayList;

public class TextEditMenu extends FrameLayout {
    private TabBar tabBar;

    private TextEditMenu.Callback callback;

    public TextEditMenu(@NonNull Context context) {
        // Code creation chains here, so init runs once whether the menu is built in code or from
        // XML.
        this(context, null);
    }

    public TextEditMenu(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setBackgroundColor(0xfff7f7f7);

        tabBar = new TabBar(getContext());
        // The bar is full width and 60dp high, placed 10dp below the menu's top edge.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(60));
        params.topMargin = DisplayUtils.dpToPx(10);
        addView(tabBar, params);

        ArrayList<TabBar.Item> items = new ArrayList<>();

        TabBarItem edit = createItem(Type.EDIT);
        items.add(edit);
        TabBarItem copy = createItem(Type.COPY);
        items.add(copy);
        TabBarItem delete = createItem(Type.DELETE);
        items.add(delete);

        tabBar.viewProvider = (context, curItem) -> {
            // A transparent background leaves only the text and the icon visible on the grey menu.
            Button btn = new Button(context);
            btn.setBackgroundColor(0x00000000);
            btn.setText(curItem.title);
            btn.setTextColor(0xff1a1a1a);
            btn.setTextSize(10);
            btn.setAllCaps(false);


            // Parses back the resource id that createItem stored as a string. A non-numeric image
            // string would throw NumberFormatException here.
            Drawable imgDrawable = getResources().getDrawable(Integer.parseInt(curItem.image));
            // setCompoundDrawables, unlike its WithIntrinsicBounds variant, uses the bounds
            // already set on the drawable, so bounds must be set first or the icon has no size.
            imgDrawable.setBounds(0,0,imgDrawable.getMinimumWidth(),imgDrawable.getMinimumHeight());
            btn.setCompoundDrawables(null, imgDrawable, null, null);

            int padding = DisplayUtils.dpToPx(3);
            btn.setPadding(padding, padding, padding, padding);
            return btn;
        };
        tabBar.optional = false;
        tabBar.margin = DisplayUtils.dpToPx(40);
        tabBar.setItems(items);
    }


    /**
     * The action lambda captures the item being built, so each tap reports that item's own type.
     * Title and image are filled per type, and the image holds the drawable id as text.
     */
    private TabBarItem createItem(Type type) {
        TabBarItem item = new TabBarItem();
        item.type = type;
        item.action = () -> {
            onItemClick(item);
        };
        switch (type){
            case EDIT:
                item.title = "Edit";
                item.image = String.valueOf(R.drawable.icon_edit_2);
                break;
            case COPY:
                item.title = "Copy";
                item.image = String.valueOf(R.drawable.icon_copy_2);
                break;
            case DELETE:
                item.title = "Delete";
                item.image = String.valueOf(R.drawable.icon_delete_big);
                break;
            default:
                break;
        }
        return item;
    }

    private void onItemClick(TabBarItem item) {
        // Taps that arrive before setCallback are dropped.
        if (callback != null) {
            callback.onClick(item.type);
        }
    }

    public enum Type {
        EDIT,
        COPY,
        DELETE,
    }

    /**
     * Adds the menu's Type to a TabBar item so a tap can be mapped back to Edit, Copy or Delete.
     */
    private static class TabBarItem extends TabBar.Item {
        Type type;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onClick(Type type);
    }
}
