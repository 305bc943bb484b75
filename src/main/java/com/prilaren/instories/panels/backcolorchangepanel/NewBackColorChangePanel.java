/*
 * Inflates a bottom-aligned color panel into a given container and slides it in and out by
 * animating translationY. Colors come from two sources, a free picker view and a horizontal list
 * of preset colors, and both are forwarded to the callback as packed ints; a preset pick also
 * moves the picker to match. A flag records whether a preset is selected, so the first picker
 * change after it clears the list's highlight. The done button only notifies the callback; hiding
 * the panel is left to the caller.
 */
package com.prilaren.instories.panels.backcolorchangepanel;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.instories.R;
import com.prilaren.instories.panels.textpanel.TextColorAdapter;
import com.prilaren.instories.util.DisplayUtils;

public class NewBackColorChangePanel implements View.OnClickListener, ColorPickerView.OnColorChangedListener, TextColorAdapter.TextFontItemCallback {
    private Context context;

    private NewBackColorChangeCallback callback;

    private RelativeLayout panelView;
    private TextColorAdapter textColorAdapter;
    private RecyclerView recyclerView;
    private ImageView imageViewOk;
    private ColorPickerView colorPickerView;

    public NewBackColorChangePanel(Context context, RelativeLayout container, NewBackColorChangeCallback callback) {
        this.context = context;
        this.callback = callback;

        // Inflated without a parent; addView then supplies the container's default params, which
        // are RelativeLayout.LayoutParams, and that makes the cast below valid.
        panelView = (RelativeLayout) LayoutInflater.from(context)
                .inflate(R.layout.panel_color_picker, null, false);
        container.addView(panelView);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = DisplayUtils.dpToPx(225);
        panelView.setLayoutParams(lp);
        // Registering a listener makes the panel clickable, so taps on its background are consumed
        // here and do nothing in onClick.
        panelView.setOnClickListener(this);

        imageViewOk = panelView.findViewById(R.id.done_btn);
        recyclerView = panelView.findViewById(R.id.recycler_view);
        colorPickerView = (ColorPickerView) panelView.findViewById(R.id.color_picker_view);
        colorPickerView.setOnColorChangedListener(this);

        imageViewOk.setOnClickListener(this);
        textColorAdapter = new TextColorAdapter(context, this);
        recyclerView.setAdapter(textColorAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
    }

    /**
     * 显示面板
     * =====================================================================
     */
    private boolean isShow = false;

    /**
     * Slides the panel up from 225dp below its resting place over 300ms. isShow flips at once,
     * before the animation ends.
     */
    public void show(int currentColor) {
        ObjectAnimator oa = ObjectAnimator.ofFloat(panelView,
                View.TRANSLATION_Y,
                DisplayUtils.dpToPx(225), 0);
        oa.setDuration(300);
        oa.start();

        isShow = true;
        colorPickerView.setColor(currentColor);
    }

    /**
     * Same as show but with zero duration, so the panel jumps into place.
     */
    public void showNoAnim(int currentColor) {
        ObjectAnimator oa = ObjectAnimator.ofFloat(panelView,
                View.TRANSLATION_Y,
                DisplayUtils.dpToPx(225), 0);
        oa.setDuration(0);
        oa.start();

        isShow = true;
        colorPickerView.setColor(currentColor);
    }

    /**
     * Slides down by the panel's measured height; if the panel has not been laid out, getHeight is
     * 0 and the panel does not move.
     */
    public void hide() {
        isShow = false;

        ObjectAnimator oa = ObjectAnimator.ofFloat(panelView,
                View.TRANSLATION_Y, 0, panelView.getHeight());
        oa.setDuration(300);
        oa.start();
    }

    public void hideNoAnim() {
        isShow = false;

        ObjectAnimator oa = ObjectAnimator.ofFloat(panelView,
                View.TRANSLATION_Y,
                0, panelView.getHeight());
        oa.setDuration(0);
        oa.start();
    }

    public boolean isHide() {
        return !isShow;
    }


    /**
     * 回调
     * =====================================================================
     */
    @Override
    public void onClick(View v) {
        if (v == imageViewOk) {
            if (callback != null) {
                callback.onNewBackColorDone();
            }
        }
    }

    @Override
    public void onColorChanged(float[] hsv) {
        int color = Color.HSVToColor(hsv);
        if (callback != null) {
            callback.onNewBackColorChange(color);
        }
        if (isSelectColorBtn) {
            textColorAdapter.clearSelect();
            isSelectColorBtn = false;
        }
    }

    /**
     * Starts true, so the first picker change also clears the adapter's selection.
     */
    private boolean isSelectColorBtn = true;

    @Override
    public void onItemSelect(String color) {
        isSelectColorBtn = true;
        // The string is prefixed with '#', so it must then be a form Color.parseColor accepts,
        // such as six or eight hex digits; anything else throws IllegalArgumentException.
        int colorData = Color.parseColor("#" + color);
        if (callback != null) {
            callback.onNewBackColorChange(colorData);
        }

        // The picker is moved to the preset so both controls show the same color.
        if (colorPickerView != null) {
            colorPickerView.setColor(colorData);
        }
    }


    /**
     * 修改高度
     */
    public void setHeight(int height) {
        // The height argument is in dp, like the 225dp used at construction.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = DisplayUtils.dpToPx(height);
        panelView.setLayoutParams(lp);
    }

    /**
     * 修改color picker的marginTop
     */
    public void setMarginTop(int marginTop) {
        // The cast requires the picker's parent in the inflated layout to be a LinearLayout; side
        // margins stay fixed at 18dp and the bottom margin at 0.
        LinearLayout.LayoutParams llp =
                (LinearLayout.LayoutParams) colorPickerView.getLayoutParams();
        llp.setMargins(DisplayUtils.dpToPx(18), DisplayUtils.dpToPx(marginTop),
                DisplayUtils.dpToPx(18), 0);
        colorPickerView.setLayoutParams(llp);
    }

    /**
     * 回调接口
     * =====================================================================
     */
    public interface NewBackColorChangeCallback {
        void onNewBackColorChange(int color);

        void onNewBackColorDone();
    }
}
