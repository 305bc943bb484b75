/*
 * Builds a bottom tab bar of six edit actions, each a button with an icon above a one-line title,
 * and forwards the tapped action's Type to a registered Callback. createItem gives each item its
 * title, its drawable resource id stored as a string, and a click action. The TabBar's
 * viewProvider turns each item into a Button. The music item is kept so setMusicDrawable and
 * setMusicTitle can later restyle its button; both cast that item's view to Button, so they need
 * the view the provider built.
 */
package com.garviria.animatedstory.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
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

public class MainEditMenu extends FrameLayout {

    private TabBar tabBar;
    private Callback callback;
    /**
     * Reference to the MUSIC item kept from init, the only item whose button is changed after
     * creation.
     */
    private TabBarItem defaultMusicItem;
    private TabBarItem selectedMusicItem;

    public MainEditMenu(@NonNull Context context) {
        this(context, null);
    }

    public MainEditMenu(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Builds one tab item from its Type. The click lambda captures this same item, so onItemClick
     * gets back its type. Every current enum value has a case; a Type added without one would
     * leave title and image null, and Integer.parseInt in the view provider would then throw.
     */
    private TabBarItem createItem(Type type) {
        TabBarItem item = new TabBarItem();
        item.type = type;
        // The action captures the item being built, so the click later reports this item's own
        // type.
        item.action = () -> onItemClick(item);

        switch (type) {
            case TEXT:
                item.title = getResources().getString(R.string.text);
                // The image is the resource id written as a decimal string; the view provider
                // parses it back with Integer.parseInt.
                item.image = String.valueOf(R.drawable.tab_btn_text_def);
                break;
            case MUSIC:
                item.title = getResources().getString(R.string.music);
                item.image = String.valueOf(R.drawable.icon_localmusic);
                break;
            case TIMELINE:
                item.title = getResources().getString(R.string.timeline);
                item.image = String.valueOf(R.drawable.tab_btn_timeline_def);
                break;
            case STYLE:
                item.title = getResources().getString(R.string.style);
                item.image = String.valueOf(R.drawable.tab_btn_style_def);
                break;
            case LOGO:
                item.title = getResources().getString(R.string.logo);
                item.image = String.valueOf(R.drawable.tab_btn_logo_def);
                break;
            case BACKGROUND:
                item.title = getResources().getString(R.string.background);
                item.image = String.valueOf(R.drawable.tab_btn_background_def);
                break;
            default:
                break;
        }

        return item;
    }

    private void init() {
        setBackgroundColor(0xFFF7F7F7);

        tabBar = new TabBar(getContext());
        // The bar fills the width, is 60dp tall and is centred vertically in this frame.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(60f));
        params.gravity = Gravity.CENTER_VERTICAL;
        addView(tabBar, params);


        ArrayList<TabBar.Item> items = new ArrayList<>();
        items.add(createItem(Type.TEXT));
        // The assignment inside add stores the music item for the setters below while also adding
        // it to the list.
        items.add(defaultMusicItem = createItem(Type.MUSIC));
        items.add(createItem(Type.TIMELINE));
        items.add(createItem(Type.STYLE));
        items.add(createItem(Type.LOGO));
        items.add(createItem(Type.BACKGROUND));


        // Creates the Button for each item: transparent background, small single-line text that
        // ends in an ellipsis, and the icon as a top compound drawable.
        tabBar.viewProvider = (context, item) -> {
            Button button = new Button(context);
            button.setBackgroundColor(0);

            button.setText(item.title);
            button.setTextColor(0xFF1A1A1A);
            button.setTextSize(9f);
            button.setAllCaps(false);
            button.setMaxLines(1);
            button.setEllipsize(TextUtils.TruncateAt.END);
            int padding = 0;

            Drawable drawable = getResources().getDrawable(Integer.parseInt(item.image));
            int width = DisplayUtils.dpToPx(30f);
            int height = DisplayUtils.dpToPx(30f);

            // The icon is held to at most 30dp square. It takes the smaller of its own minimum
            // size and the 30dp box.
            width = Math.min(drawable.getMinimumWidth(), width);
            height = Math.min(drawable.getMinimumHeight(), height);

            // Centres a shorter icon vertically in the 30dp box. For example, if 30dp is 60px and
            // the icon is 24px tall, padding is (60-24)/2 = 18, bounds run from 18 to 42, and the
            // gap below the icon is 36.
            padding = (DisplayUtils.dpToPx(30f) - height) / 2;

            drawable.setBounds(0, padding, width, height + padding);
            button.setCompoundDrawablePadding(2 * padding);
            button.setCompoundDrawables(null, drawable, null, null);

            // The padding variable is reused here for a 3dp inner padding on all sides of the
            // button.
            padding = DisplayUtils.dpToPx(3f);
            button.setPadding(padding, padding, padding, padding);

            return button;
        };

        tabBar.optional = false;
        tabBar.margin = DisplayUtils.dpToPx(20f);
        tabBar.setItems(items);
    }

    private void onItemClick(TabBarItem item) {
        // Taps made before setCallback are ignored.
        if (callback != null) callback.onClick(item.type);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * A null drawable brings back the default music icon. Unlike the view provider, it always sets
     * 30dp square bounds starting at top 0, with no clamping.
     */
    public void setMusicDrawable(Drawable drawable) {
        Button button = (Button) defaultMusicItem.view;
        if (drawable == null) drawable = getResources().getDrawable(R.drawable.icon_localmusic);
        drawable.setBounds(0, 0, DisplayUtils.dpToPx(30f), DisplayUtils.dpToPx(30f));
        button.setCompoundDrawables(null, drawable, null, null);
    }

    public void setMusicTitle(String title) {
        Button button = (Button) defaultMusicItem.view;

        // A non-empty title is shown in the highlight colour. A null or empty title brings back
        // the default music label and dark text colour.
        if (!TextUtils.isEmpty(title)) {
            button.setText(title);
            button.setTextColor(0xFF6060D8);
        } else {
            button.setText(getResources().getString(R.string.music));
            button.setTextColor(0xFF1A1A1A);
        }
    }

    /**
     * Tab item that also carries the action Type that the click callback reports.
     */
    private static class TabBarItem extends TabBar.Item {
        Type type;
    }

    public interface Callback {
        void onClick(Type type);
    }

    public enum Type {
        TEXT, MUSIC, TIMELINE, STYLE, LOGO, BACKGROUND
    }
}
