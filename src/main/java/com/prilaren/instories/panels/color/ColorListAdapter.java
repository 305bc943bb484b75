/*
 * Feeds a RecyclerView with a palette held as a list of ints, in which colors and dividers share
 * one list. Each color item is a ColorListItemView sized and spaced by updateItemSize and ringed
 * when its color equals the current color. A tap goes through onClickItem, which makes that color
 * current, rebinds every item and reports the color to the Callback.
 */
package com.prilaren.instories.panels.color;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.instories.R;

import com.prilaren.instories.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class ColorListAdapter extends RecyclerView.Adapter<ColorListAdapter.ViewHolder> {

    private static final int DIVIDE_ITEM = 1;
    private static final int COLOR_ITEM = 2;
    /**
     * The constructor copies the given list, while notifyData stores the caller's list as is, so
     * the caller's later changes show on the next rebind.
     */
    List<Integer> colors = new ArrayList<>();
    private int currentColor;
    /**
     * Top margin for every item; MARGIN is the outer edge at both ends, and ITEM_INSET is the gap
     * before each item after the first.
     */
    private final int MARGIN_TOP = DisplayUtils.dp2px(5);
    private final int MARGIN = DisplayUtils.dp2px(1);
    private final int ITEM_INSET = DisplayUtils.dp2px(11);
    private final int ITEM_SIZE = DisplayUtils.dp2px(32);
    Callback callback;

    public ColorListAdapter(@NonNull List<Integer> colors, Callback callback) {
        this.colors.addAll(colors);
        this.callback = callback;
    }

    /**
     * The tag is the adapter position set in onBindViewHolder, used to look the color up in the
     * current list.
     */
    private void onClickItem(View v) {
        Integer p = (Integer) v.getTag();
        int color = colors.get(p);
        setCurrentColor(color);
        if (callback != null) {
            callback.onSelectColor(color);
        }
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Integer.MIN_VALUE in the list marks a divider
        if (colors.get(position) == Integer.MIN_VALUE) {
            return DIVIDE_ITEM;
        }
        return COLOR_ITEM;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType ==  DIVIDE_ITEM) {
            View dv = LayoutInflater.from(parent.getContext()).inflate(R.layout.color_palette_divide_item, parent, false);
            // Divider holders leave their ColorListItemView field null, so onBindViewHolder must
            // return before touching them.
            return new ViewHolder(dv, 0);
        }
        ColorListItemView colorListItemView = new ColorListItemView(parent.getContext());
        colorListItemView.setOnClickListener(this::onClickItem);
        return new ViewHolder(colorListItemView);
    }

    public void notifyData(List<Integer> colors) {
        this.colors = colors;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        int color = colors.get(position);
        if (color == Integer.MIN_VALUE) {
            return;
        }
        updateItemSize(holder, position);
        holder.setColor(color);
        // Selection is by color value, so with duplicate colors every copy of the current color
        // shows the ring.
        holder.setSelected(color == currentColor);
        holder.itemView.setTag(position);
    }


    /**
     * Rebinds every item so the ring leaves the old color and appears on the new one.
     */
    public void setCurrentColor(int currentColor) {
        this.currentColor = currentColor;
        notifyDataSetChanged();
    }

    /**
     * Example with three colors: position 0 gets 1dp on the left, positions 1 and 2 get 11dp, and
     * only position 2 gets 1dp on the right; all get 5dp on top. A view that already has params
     * keeps its size and only its margins change.
     */
    void updateItemSize(RecyclerView.ViewHolder holder, int position) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();

        if (layoutParams == null) {
            layoutParams = new RecyclerView.LayoutParams(ITEM_SIZE, ITEM_SIZE);

            holder.itemView.setLayoutParams(layoutParams);
        }
        layoutParams.topMargin = MARGIN_TOP;
        layoutParams.leftMargin = position == 0 ? MARGIN : ITEM_INSET;
        layoutParams.rightMargin = position == getItemCount() - 1 ? MARGIN : 0;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ColorListItemView itemView;

        public ViewHolder(@NonNull View itemView, int type) {
            super(itemView);

        }

        public ViewHolder(@NonNull ColorListItemView itemView) {
            super(itemView);
            this.itemView = itemView;
        }

        private void setColor(int color) {
            itemView.setColor(color);
        }

        private void setSelected(boolean selected) {
            itemView.setSelected(selected);
        }
    }

    public interface Callback {
        void onSelectColor(int color);
    }
}
