/*
 * Builds a media edit menu: a row of tool buttons above a cancel/done bar, each forwarded to one
 * Callback. updateItems rebuilds the tool items when the video flag, crop flag or mute state
 * changes. Each item carries its Type, and a tap reports it through onClick. Icon drawable ids are
 * stored as decimal strings and parsed back when each button is built.
 */
package com.prilaren.instories.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garviria.animatedstory.view.MenuBottom;
import com.prilaren.instories.R;
import com.welmerel.hgy.view.TabBar;

import com.prilaren.instories.util.DisplayUtils;

import java.util.ArrayList;

public class MediaEditMenu extends FrameLayout {
    private TabBar tabBar;
    private Callback callback;
    /**
     * When true, a CROP item is placed right after REPLACE.
     */
    private boolean showCrop;

    /**
     * The order of buttons in the bar is set by updateItems, not by the order of this enum.
     */
    public enum Type {
        REPLACE, CROP, FILTER, ADJUSTMENT, DELETE, CUT, MUTE
    }

    private boolean isVideoType;
    /**
     * Chooses the mute icon when items are built.
     */
    private boolean muteSelect;

    public interface Callback {
        void onCancel();

        void onDone();

        void onClick(Type type);
    }

    /**
     * Adds the Type so a tap can report which tool was chosen.
     */
    private static class TabBarItem extends TabBar.Item {
        Type type;
    }

    public MediaEditMenu(@NonNull Context context) {
        this(context, null);
    }

    public MediaEditMenu(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Opaque light-grey background, written as ARGB.
        setBackgroundColor(0xfff7f7f7);
        tabBar = new TabBar(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(73.0F));
        layoutParams.topMargin = DisplayUtils.dp2px(10.0F);
        addView(tabBar, layoutParams);

        // item.image holds a drawable id as a decimal string. Integer.parseInt turns it back into
        // an id and throws on a non-numeric string.
        tabBar.viewProvider = (context, item) -> {
            Button button = new Button(context);
            button.setBackgroundColor(0);
            button.setText(item.title);
            button.setTextColor(0xff1a1a1a);
            button.setTextSize(10.0F);
            button.setAllCaps(false);
            button.setBackground(getResources().getDrawable(Integer.parseInt(item.image)));
            button.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            return button;
        };

        tabBar.optional = false;
        tabBar.itemWidth = DisplayUtils.dp2px(73.0F);
        // Must come after itemWidth is set, because the photo layout's inset is computed from it.
        updateItems();

        MenuBottom menuBottom = new MenuBottom(getContext());
        LayoutParams menuBottomParams = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(40.0F));
        menuBottomParams.gravity = Gravity.BOTTOM;
        menuBottom.setCallback(new MenuBottom.Callback() {
            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onDone() {
                if (callback != null) {
                    callback.onDone();
                }
            }
        });
        addView(menuBottom, menuBottomParams);
    }

    private TabBarItem createItem(Type type) {
        TabBarItem item = new TabBarItem();
        item.type = type;
        // The lambda captures this item, so the callback receives this item's own type.
        item.action = () -> onItemClick(item);
        switch (type) {
            case REPLACE:
                item.title = "Replace";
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
            case CUT:
                item.title = "Cut";
                item.image = String.valueOf(R.drawable.icon_cut);
                break;
            case MUTE:
                item.title = "Mute";
                // Read only when the item is created, so a new mute state shows only after the
                // items are rebuilt.
                if (muteSelect)
                    item.image = String.valueOf(R.drawable.icon_mute);
                else
                    item.image = String.valueOf(R.drawable.icon_mute_open);
                break;
            case CROP:
                item.title = "Crop";
                item.image = String.valueOf(R.drawable.icon_crop);
                break;
        }
        return item;
    }

    private void onItemClick(@NonNull TabBarItem item) {
        if (callback != null) {
            callback.onClick(item.type);
        }
    }

    /**
     * Order is REPLACE, then CROP if enabled, then FILTER, ADJUSTMENT, CUT, MUTE and DELETE for
     * video, or FILTER, ADJUSTMENT and DELETE otherwise.
     */
    private void updateItems() {
        ArrayList<TabBar.Item> list = new ArrayList<>();
        list.add(createItem(Type.REPLACE));
        if (showCrop) {
            list.add(createItem(Type.CROP));
        }
        if (isVideoType) {
            list.add(createItem(Type.FILTER));
            list.add(createItem(Type.ADJUSTMENT));
            list.add(createItem(Type.CUT));
            list.add(createItem(Type.MUTE));
            list.add(createItem(Type.DELETE));
            tabBar.margin = DisplayUtils.dp2px(20.0F);
            tabBar.inset = DisplayUtils.dp2px(10.0F);
        } else {
            list.add(createItem(Type.FILTER));
            list.add(createItem(Type.ADJUSTMENT));
            list.add(createItem(Type.DELETE));
            tabBar.margin = DisplayUtils.dp2px(20.0F);
            // Spaces four item widths across the screen. Example: 1080 px wide at density 3 gives
            // (1080 - 876 - 120)/3 = 28 px. A negative result falls back to 10 dp.
            tabBar.inset = (DisplayUtils.getScreenWidth() - tabBar.itemWidth * 4 - tabBar.margin * 2) / 3;
            if (tabBar.inset < 0) {
                tabBar.inset = DisplayUtils.dp2px(10.0F);
            }
        }
        tabBar.setItems(list);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setIsVideoType(boolean videoType) {
        // Rebuilds only on an actual change, while setMuteSelect always rebuilds.
        if (isVideoType != videoType) {
            isVideoType = videoType;
            updateItems();
        }
    }

    public void setMuteSelect(boolean muteSelect) {
        this.muteSelect = muteSelect;
        updateItems();
    }

    public void setShowCrop(boolean showCrop) {
        if (this.showCrop != showCrop) {
            this.showCrop = showCrop;
            updateItems();
        }
    }
}
