/*
 * Shows a horizontal row of ColorItemView swatches backed by a list the caller supplies, and
 * reports taps through ColorSelectListener. A tap does not select anything by itself: the owner
 * decides, then calls setSelectedItem, which redraws the row and scrolls the chosen item into
 * view. Selection is matched by object identity against the list, so the owner must pass back the
 * same ColorItem instances it gave to setItems.
 */
package com.garviria.animatedstory.textedit.subpanels.color;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.instories.acitivity.adapter.CenterLayoutManager;

import com.prilaren.instories.util.DisplayUtils;

import java.util.List;

public class ColorPicker extends FrameLayout {

    public interface ColorSelectListener {
        void onColorSelected(ColorItem item);
    }

    /**
     * Owned by the caller and read directly, not copied; changes made to items outside show up on
     * the next rebind.
     */
    private List<ColorItem> colors;

    private RecyclerView recyclerView;
    private ColorSelectListener callback;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    /**
     * Compared by reference during binding; null leaves every swatch unchecked.
     */
    private ColorItem selectedItem;

    public ColorPicker(@NonNull Context context) {
        super(context);
        initRecyclerView();
    }

    public ColorPicker(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initRecyclerView();
    }

    private void initRecyclerView() {
        recyclerView = new RecyclerView(getContext());
        LinearLayoutManager manager = new CenterLayoutManager(getContext());
        manager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            private final int edgeMargin = DisplayUtils.dpToPx(13);
            private final int innerMargin = DisplayUtils.dpToPx(14);
            private final int itemSize = DisplayUtils.dpToPx(45);

            // The tag holds the position set in the last bind, so it indexes the current list; the
            // listener receives the item, not the position.
            private void onClickItem(View v) {
                int index = (int) v.getTag();
                ColorItem colorItem = colors.get(index);
                if (callback != null) {
                    callback.onColorSelected(colorItem);
                }
            }

            @Override
            public int getItemCount() {
                // Returns 0 while colors is null, so the row is empty until setItems is called.
                return colors != null ? colors.size() : 0;
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                updateItemSize(holder, position);

                ColorItem colorItem = colors.get(position);
                ColorItemView itemView = (ColorItemView) holder.itemView;
                itemView.setTag(position);
                itemView.setColorItem(colorItem);
                // Both setColorItem and setSelected run on every bind, because the view may have
                // been showing another item.
                itemView.setSelected(colorItem == selectedItem);
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ColorItemView v = new ColorItemView(parent.getContext());
                v.setOnClickListener(this::onClickItem);
                return new ColorPickerViewHolder(v);
            }

            // Example with three items: position 0 gets a 13 dp left margin, position 1 gets 14 dp
            // left, and position 2 gets 14 dp left and 13 dp right; a single item gets 13 dp on
            // both sides. Params are created once per view and then only the margins change.
            // Resetting the right margin to 0 clears the edge value a reused view may carry from
            // the last slot.
            void updateItemSize(RecyclerView.ViewHolder holder, int position) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                if (lp == null) {
                    lp = new RecyclerView.LayoutParams(itemSize, itemSize);
                    holder.itemView.setLayoutParams(lp);
                }
                lp.leftMargin = position == 0 ? edgeMargin : innerMargin;
                lp.rightMargin = position == getItemCount() - 1 ? edgeMargin : 0;
            }

            class ColorPickerViewHolder extends RecyclerView.ViewHolder {

                public ColorPickerViewHolder(View itemView) {
                    super(itemView);
                }
            }
        };
        recyclerView.setAdapter(adapter);

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(lp);
        addView(recyclerView);
    }

    public void setCallback(ColorSelectListener callback) {
        this.callback = callback;
    }

    /**
     * Redraws the whole row; call this before setSelectedItem, which looks items up in this list.
     */
    public void setItems(List<ColorItem> items) {
        this.colors = items;
        adapter.notifyDataSetChanged();
    }

    public void setSelectedItem(ColorItem selectedItem) {
        this.selectedItem = selectedItem;
        adapter.notifyDataSetChanged();
        // indexOf matches by reference; an item not in the list is still stored as selected but
        // causes no scroll.
        int pos = colors.indexOf(selectedItem);
        if (pos >= 0) {
            recyclerView.smoothScrollToPosition(pos);
        }
    }
}
