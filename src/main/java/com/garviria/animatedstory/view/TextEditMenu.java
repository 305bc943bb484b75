/*
 * Builds a fixed edit menu on a light background. A tab bar near the top holds three buttons,
 * Edit, Copy and Delete, and a MenuBottom strip runs along the bottom edge. Each tab item carries
 * its Type and an action that reports that Type to the Callback. The bottom strip's cancel and
 * done go to the same Callback. The Callback field is read when each event happens, so setCallback
 * may come after construction, and events are dropped while it is null.
 */
package com.garviria.animatedstory.view;

import android.content.Context;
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

public class TextEditMenu extends FrameLayout {
    private TabBar tabBar;
    private Callback callback;
    public TextEditMenu(@NonNull Context context) {
        this(context,null);
    }

    /**
     * Both constructors end here, so init builds the children once per instance.
     */
    public TextEditMenu(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setBackgroundColor(0xfff7f7f7);
        tabBar = new TabBar(getContext());
        int topMargin =10;
        LayoutParams tabBarParams = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(73));
        tabBarParams.topMargin = DisplayUtils.dpToPx(topMargin);
        addView(tabBar,tabBarParams);
        ArrayList<TabBar.Item> items = new ArrayList<>();
        items.add(createItem(Type.EDIT));
        items.add(createItem(Type.COPY));
        items.add(createItem(Type.DELETE));
        // Each tab becomes a Button whose background is the drawable with the resource id that
        // createItem stored as a decimal string in item.image, so image must stay a parseable
        // integer string.
        tabBar.viewProvider = (context, item) -> {

            Button button = new Button(context);
            button.setText(item.title);
            button.setTextColor(0xff1a1a1a);
            button.setTextSize(10);
            button.setAllCaps(false);
            button.setBackground(getResources().getDrawable(Integer.parseInt(item.image)));
            button.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
            return button;
        };
        tabBar.optional =false;
        tabBar.margin =DisplayUtils.dpToPx(40);
        tabBar.itemWidth =DisplayUtils.dpToPx(73);
        // The inset is the screen width left after three item widths and two margins, halved. For
        // example, at 3 px per dp on a 1080 px screen: (1080 − 3×219 − 2×120) / 2 ≈ 91 px.
        tabBar.inset =(DisplayUtils.getScreenWidth()- tabBar.itemWidth*3 - tabBar.margin*2)/2;
        tabBar.setItems(items);
        MenuBottom bottom = new MenuBottom(getContext());
        LayoutParams bottomParams = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(40));
        bottomParams.gravity = Gravity.BOTTOM;
        bottom.setCallback(new MenuBottom.Callback() {
            @Override
            public void onCancel() {
                if(callback != null){
                    callback.onCancel();
                }
            }

            @Override
            public void onDone() {
                if(callback != null){
                    callback.onDone();
                }
            }
        });
        addView(bottom,bottomParams);
    }

    /**
     * The action lambda captures result itself, so running it reports this item's own Type through
     * onItemClick.
     */
    private TabBarItem createItem(Type type){
        TabBarItem result = new TabBarItem();
        result.type = type;
        result.action = () -> {
            onItemClick(result);
        };
        switch (type){
            case EDIT:result.title="Edit";
                result.image= String.valueOf(R.drawable.icon_edit_2);
                break;
            case COPY:result.title="Copy";
                result.image= String.valueOf(R.drawable.icon_copy_2);
                break;
            case DELETE:result.title="Delete";
                result.image= String.valueOf(R.drawable.icon_delete_big);
                break;

        }
        return  result;
    }

    private void onItemClick(TabBarItem item) {
        if(callback != null){
            callback.onClick(item.type);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public static enum Type{
        EDIT,COPY,DELETE
    }
    private static class TabBarItem extends TabBar.Item{
         Type type;
    }
    public interface Callback{
        void onClick(Type type);
        void onDone();
        void onCancel();
    }
}
