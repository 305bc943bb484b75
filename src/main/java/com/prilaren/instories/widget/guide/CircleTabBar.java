/*
 * Draws a row of tappable circular tabs and highlights at most one. A click finds the tab's index,
 * highlights it through selectPosition and then reports it through Callback. Calling
 * selectPosition directly changes the highlight without notifying the callback.
 */
package com.prilaren.instories.widget.guide;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prilaren.instories.R;

import com.prilaren.instories.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class CircleTabBar extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "CircleTabBar";
    private Context mContext;
    private int tabViewNum;
    private int tabViewRadius;
    private int tabViewMarginHorizontal;
    private List<View> tabViews;

    private Callback callback;

    public CircleTabBar(@NonNull Context context) {
        this(context, null);
    }

    public CircleTabBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleTabBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleTabBar);
        // Defaults are 3 tabs, a 13dp size and an 11dp margin on each side.
        tabViewNum = typedArray.getInteger(R.styleable.CircleTabBar_tabViewNum, 3);
        tabViewRadius = (int) typedArray.getDimension(R.styleable.CircleTabBar_tabViewRadius, DisplayUtils.dpToPx(13f));
        tabViewMarginHorizontal = (int) typedArray.getDimension(R.styleable.CircleTabBar_tabViewMarginHorizontal, DisplayUtils.dpToPx(11f));
        typedArray.recycle();
        init(context);
    }

    private void init(Context mContext) {
        this.mContext = mContext;
        tabViews = new ArrayList<>();
        // tabViewRadius is used as both width and height, so each tab is a square whose look comes
        // from its background drawable; all tabs share this one LayoutParams object.
        LayoutParams params = new LayoutParams(tabViewRadius, tabViewRadius);
        params.leftMargin = params.rightMargin = tabViewMarginHorizontal;
        for(int i = 0; i < tabViewNum; ++i) {
            View tabView = new View(this.mContext);
            tabView.setLayoutParams(params);
            tabView.setBackgroundResource(R.drawable.bg_circle_tab_view_def);
            tabView.setOnClickListener(this);
            tabViews.add(tabView);
            addView(tabView);
        }
    }

    @Override
    public void onClick(View v) {
        // indexOf returns -1 for a view that is not one of the tabs, and such a click is ignored.
        int position = tabViews.indexOf(v);
        if(position >= 0) {
            selectPosition(position);
            if(callback != null) {
                callback.onSelect(position);
            }
        }
    }

    public void selectPosition(int position) {
        // Out-of-range positions leave every background unchanged; otherwise every tab is reset,
        // so only the chosen one shows the selected background.
        if(position >= 0 && position < tabViews.size()) {
            for(int i = 0; i < tabViews.size(); ++i) {
                tabViews.get(i).setBackgroundResource(i == position ?
                        R.drawable.bg_circle_tab_view_sel : R.drawable.bg_circle_tab_view_def);
            }
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onSelect(int position);
    }

}
