/*
 * Builds a bottom panel for editing a background: a row of icon buttons above a cancel/done bar.
 * The set of buttons and their spacing depend on the current TabType. setType swaps the row for a
 * new one, and each button carries its Type so that a tap reports which action was picked. Taps,
 * cancel and done all go to one Callback, and only if one has been set. Button images are drawable
 * resource ids kept as strings and turned back into ints when each button view is built.
 */
package com.garviria.animatedstory.view;

import android.content.Context;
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

public class BackgroundEditMenu extends FrameLayout {

    private TabBar tabBar;
    private Callback callback;
    /**
     * Defaults to COLOR, so init lays out the two-button Replace/Delete row before any setType
     * call.
     */
    private TabType tabType = TabType.COLOR;

    public BackgroundEditMenu(@NonNull Context context) {
        this(context, null);
    }

    public BackgroundEditMenu(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setBackgroundColor(0xfff7f7f7);
        tabBar = new TabBar(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(73));
        layoutParams.topMargin = DisplayUtils.dpToPx(10);
        addView(tabBar, layoutParams);
        // Builds each button. The icon drawable becomes the button's background, replacing the
        // transparent one set just above, and the title sits centred at the bottom over it.
        tabBar.viewProvider = (context, item) -> {
            Button itemView = new Button(context);
            itemView.setBackgroundColor(0);
            itemView.setText(item.title);
            itemView.setTextColor(0xff1a1a1a);
            itemView.setTextSize(10);
            itemView.setAllCaps(false);
            // item.image must hold a numeric resource id, as createItem stores it; any other text
            // makes parseInt throw NumberFormatException.
            int drawableId = Integer.parseInt(item.image);
            Drawable drawable = getResources().getDrawable(drawableId);
            itemView.setBackground(drawable);
            itemView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            return itemView;
        };
        tabBar.optional = false;
        // itemWidth must be set before updateItems, because every spacing formula there reads it.
        tabBar.itemWidth = DisplayUtils.dpToPx(73);
        updateItems();

        MenuBottom menuBottom = new MenuBottom(getContext());
        LayoutParams bbLp = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(40));
        bbLp.gravity = Gravity.BOTTOM;
        // Each event checks for null, since setCallback may run only after construction, which is
        // when these events are wired.
        menuBottom.setCallback(new MenuBottom.Callback() {
            @Override
            public void onCancel() {
                if (callback != null) callback.onCancel();
            }

            @Override
            public void onDone() {
                if (callback != null) callback.onDone();
            }
        });
        addView(menuBottom, bbLp);
    }

    private void onItemClick(TabBarItem item) {
        if (callback != null) callback.onClick(item.type);
    }

    /**
     * Chooses the buttons for tabType and sets tabBar.margin (the outer padding) and tabBar.inset
     * (the gap between buttons), then hands the list to the TabBar. A tabType matching no branch
     * gives an empty list. IMAGE_INFO uses fixed spacing, whatever the screen width.
     */
    private void updateItems() {
        ArrayList<TabBar.Item> items = new ArrayList<>();
        if (tabType == TabType.IMAGE_INFO) {
            items.add(createItem(Type.REPLACE));
            items.add(createItem(Type.FILTER));
            items.add(createItem(Type.ADJUSTMENT));
            items.add(createItem(Type.DELETE));
            items.add(createItem(Type.INFO));
            tabBar.margin = DisplayUtils.dpToPx(20);
            tabBar.inset = DisplayUtils.dpToPx(10);
        } else if (tabType == TabType.COLOR) {
            items.add(createItem(Type.REPLACE));
            items.add(createItem(Type.DELETE));
            tabBar.margin = DisplayUtils.dpToPx(80);
            // Two buttons leave one gap, so the leftover width is not divided. If dpToPx(73) gives
            // 219 and dpToPx(80) gives 240 on a 1080 px screen, inset = 1080 − 438 − 480 = 162.
            tabBar.inset = DisplayUtils.getScreenWidth() - tabBar.itemWidth * 2 - tabBar.margin * 2;
        } else if (tabType == TabType.IMAGE_NO_INFO) {
            items.add(createItem(Type.REPLACE));
            items.add(createItem(Type.FILTER));
            items.add(createItem(Type.ADJUSTMENT));
            items.add(createItem(Type.DELETE));
            tabBar.margin = DisplayUtils.dpToPx(20);
            // Four buttons leave three gaps. With 219 px buttons and a 60 px margin on 1080 px:
            // (1080 − 876 − 120) / 3 = 28. On narrower screens the result can go negative, so the
            // next line falls back to 10 dp.
            tabBar.inset = (DisplayUtils.getScreenWidth() - tabBar.itemWidth * 4 - tabBar.margin * 2) / 3;
            if (tabBar.inset < 0) tabBar.inset = DisplayUtils.dpToPx(10);
        } else if (tabType == TabType.ORIGIN) {
            items.add(createItem(Type.REPLACE));
            // Centres the single button. inset is not assigned here and keeps the value from the
            // previous type.
            tabBar.margin = (DisplayUtils.getScreenWidth() - tabBar.itemWidth) / 2;
        } else if (tabType == TabType.ORIGIN_IMAGE) {
            items.add(createItem(Type.REPLACE));
            items.add(createItem(Type.FILTER));
            items.add(createItem(Type.ADJUSTMENT));
            tabBar.margin = DisplayUtils.dpToPx(40);
            // Three buttons leave two gaps, so the leftover width after the buttons and both
            // margins is halved.
            tabBar.inset = (DisplayUtils.getScreenWidth() - tabBar.itemWidth * 3 - tabBar.margin * 2) / 2;
        }
        tabBar.setItems(items);
    }

    private TabBarItem createItem(Type type) {
        TabBarItem item = new TabBarItem();
        item.type = type;
        // The lambda captures this item, so a tap on the button reports its own type through
        // onItemClick.
        item.action = () -> onItemClick(item);
        // image holds the drawable resource id as a string
        switch (type) {
            case REPLACE: {
                item.title = "Replace";
                item.image = String.valueOf(R.drawable.icon_replace);
                break;
            }
            case FILTER: {
                item.title = "Filter";
                item.image = String.valueOf(R.drawable.edit_tab_icon_filter_7);
                break;
            }
            case ADJUSTMENT: {
                item.title = "Adjustment";
                item.image = String.valueOf(R.drawable.edit_tab_icon_adjust_7);
                break;
            }
            case DELETE: {
                item.title = "Delete";
                item.image = String.valueOf(R.drawable.icon_delete_big);
                break;
            }
            case INFO: {
                item.title = "Info";
                item.image = String.valueOf(R.drawable.icon_info);
                break;
            }
        }
        return item;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setType(TabType type) {
        this.tabType = type;
        updateItems();
    }

    public enum TabType {
        COLOR, IMAGE_NO_INFO, IMAGE_INFO, ORIGIN, ORIGIN_IMAGE
    }

    public enum Type {
        REPLACE, FILTER, ADJUSTMENT, DELETE, INFO
    }

    public interface Callback {
        void onClick(Type type);

        void onCancel();

        void onDone();
    }

    /**
     * Adds the Type to the plain TabBar item so a click can be mapped back to an action.
     */
    private static class TabBarItem extends TabBar.Item {
        Type type;
    }

}
