/*
 * Lists background preset categories vertically, each as a titled row holding its own horizontal
 * RecyclerView with a BackgroundPresetCategoryAdapter. Child adapters and row holders are cached
 * by row position in two SparseArrays as rows bind, so state can be coordinated across rows. When
 * one child reports a preset as ready or failed, this adapter sets that child's index and resets
 * every other cached child to -2 for selection and -3 for edit. A category titled "Recent" may sit
 * at position 0 and pushes the other categories down by one.
 */
package com.prilaren.instories.acitivity.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.PresetBackground;
import com.prilaren.instories.configmodel.PresetBackgroundItem;

import java.util.List;

public class BackgroundPresetAdapter extends RecyclerView.Adapter<BackgroundPresetAdapter.PresetViewHolder> {

    private static final String TAG = "BackgroundPresetAdapter";

    private static final int VIEW_TYPE_DEFAULT = 0;
    private static final int VIEW_TYPE_ALT = 1;

    private Context context;
    private List<PresetBackground> presets;
    /**
     * Keyed by row position. Entries are added in setData and never removed, so a position keeps
     * its adapter after the list changes.
     */
    private SparseArray<BackgroundPresetCategoryAdapter> categoryAdapters = new SparseArray<>();

    /**
     * Keyed by row position and used by scrollAllToStart to reach each row's inner list.
     */
    private SparseArray<PresetViewHolder> holders = new SparseArray<>();

    private PresetListener listener;

    public BackgroundPresetAdapter(Context context) {
        this.context = context;
    }

    /**
     * Scrolls the inner list of every cached row to its first item.
     */
    public void scrollAllToStart() {
        for (int i = 0; i < holders.size(); i++) {
            int key = holders.keyAt(i);
            PresetViewHolder viewHolder = holders.get(key);
            if (viewHolder != null && viewHolder.recyclerView != null) {
                viewHolder.recyclerView.scrollToPosition(0);
            }
        }
    }

    public PresetBackgroundItem findSelectedItem() {
        // Returns the first selected item found in key order, ignoring the adapter under key 0.
        // Returns null when no other cached adapter has a selection.
        for (int itemView = 0; itemView < categoryAdapters.size(); ++itemView) {
            int key = categoryAdapters.keyAt(itemView);
            BackgroundPresetCategoryAdapter adapter = categoryAdapters.get(key);

            PresetBackgroundItem selectedItem = adapter.getSelectedItem();
            if (selectedItem != null && key != 0) {
                return selectedItem;
            }
        }

        return null;
    }

    @Override
    public int getItemCount() {
        return presets == null ? 0 : presets.size();
    }

    public boolean hasRecentCategory() {
        // A "Recent" category exists only when the first preset's title is exactly "Recent".
        if (presets == null || presets.isEmpty()) {
            return false;
        }

        PresetBackground first = presets.get(0);
        return "Recent".equals(first.title);
    }

    /**
     * Replaces the items of the first category that is not "Recent": position 1 when a Recent
     * category exists, otherwise position 0. The cached row adapter is updated too if that row has
     * been bound. The check on presets.get(1) requires the list to hold at least two entries.
     */
    public void updateCategoryItems(List<PresetBackgroundItem> items) {
        if (presets.get(1) != null) {
            if (hasRecentCategory()) {
                presets.get(1).items = items;
                BackgroundPresetCategoryAdapter adapter = categoryAdapters.get(1);
                if (adapter != null) {
                    adapter.setPresets(items);
                }
            } else {
                presets.get(0).items = items;
                BackgroundPresetCategoryAdapter adapter = categoryAdapters.get(0);
                if (adapter != null) {
                    adapter.setPresets(items);
                }
            }
        }
    }

    /**
     * If a Recent category exists, its items and cached adapter are replaced in place. Otherwise a
     * new category with id "-1" is inserted at position 0, and the whole list rebinds so that
     * every row shifts down by one.
     */
    public void addRecentItems(List<PresetBackgroundItem> items) {
        if (hasRecentCategory()) {
            if (presets.get(0) != null) {
                presets.get(0).items = items;
                BackgroundPresetCategoryAdapter adapter = categoryAdapters.get(0);
                if (adapter != null) {
                    adapter.setPresets(items);
                }
            }
        } else {
            PresetBackground recentPreset = new PresetBackground();
            recentPreset.id = "-1";
            recentPreset.title = "Recent";
            recentPreset.items = items;

            presets.add(0, recentPreset);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull PresetViewHolder holder, int position) {
        holder.setData(position);
    }

    @NonNull
    @Override
    public PresetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_background_preset, parent, false);
        return new PresetViewHolder(itemView);
    }

    public void setListener(PresetListener listener) {
        this.listener = listener;
    }

    public void setPresets(List<PresetBackground> presets) {
        this.presets = presets;
        notifyDataSetChanged();
    }

    /**
     * Passes the index to the category adapter's clearEditIfMatch; this does nothing if that row
     * has never been bound.
     */
    public void setCategorySelection(int category, int selectedIndex) {
        BackgroundPresetCategoryAdapter adapter = categoryAdapters.get(category);
        if (adapter != null) {
            adapter.clearEditIfMatch(selectedIndex);
        }
    }

    /**
     * Sets every cached row to the same -2 selection and -3 edit values used elsewhere in this
     * adapter.
     */
    public void clearSelections() {
        for (int i = 0; i < categoryAdapters.size(); i++) {
            int key = categoryAdapters.keyAt(i);

            BackgroundPresetCategoryAdapter adapter = categoryAdapters.get(key);
            adapter.selectPreset(-2);
            adapter.setEditIndex(-3);
        }
    }

    public void selectCategoryItem(int category, int selectedIndex) {
        // The category is compared with the loop counter i, not with the key, so these match only
        // while the cached keys run 0, 1, 2 and so on without gaps. Only the matching row is fully
        // refreshed here.
        for (int i = 0; i < categoryAdapters.size(); i++) {
            int key = categoryAdapters.keyAt(i);

            BackgroundPresetCategoryAdapter adapter = categoryAdapters.get(key);
            adapter.selectPreset(category != i ? -2 : selectedIndex);
            adapter.setEditIndex(-3);

            if (category == i) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    class PresetViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private RecyclerView recyclerView;

        public PresetViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            recyclerView = itemView.findViewById(R.id.rv_preset_category);
        }

        /**
         * Adapters are reused by position, not by category, so each bind pushes the current
         * preset's items into the cached or newly created adapter. The layout manager and the
         * listener are set again on every bind.
         */
        public void setData(int pos) {
            if (pos < 0 || pos >= presets.size()) {
                return;
            }

            PresetBackground preset = presets.get(pos);
            if (preset == null) return;

            titleView.setText(preset.title);

            BackgroundPresetCategoryAdapter adapter = categoryAdapters.get(pos);
            if (adapter == null) {
                adapter = new BackgroundPresetCategoryAdapter(context, pos);
            }

            adapter.setPresets(preset.items);

            recyclerView.setLayoutManager(new CenterLayoutManager(context, RecyclerView.HORIZONTAL, false));
            recyclerView.setAdapter(adapter);

            categoryAdapters.put(pos, adapter);
            holders.put(pos, PresetViewHolder.this);

            adapter.setListener(new BackgroundPresetCategoryAdapter.PresetListener() {
                // A failed preset puts the reporting category into edit mode at that index, clears
                // the selection in every row, and scrolls this row to the item.
                @Override
                public void onPresetFailed(int category, int selectedIndex) {
                    for (int i = 0; i < categoryAdapters.size(); i++) {
                        int key = categoryAdapters.keyAt(i);

                        BackgroundPresetCategoryAdapter adapter = categoryAdapters.get(key);
                        adapter.setEditIndex(category == i ? selectedIndex : -3);
                        adapter.selectPreset(-2);
                        if (category == i) {
                            recyclerView.smoothScrollToPosition(selectedIndex);
                        }
                    }
                }

                @Override
                public void onPresetReady(int category, int selectedIndex) {
                    for (int i = 0; i < categoryAdapters.size(); i++) {
                        int key = categoryAdapters.keyAt(i);

                        BackgroundPresetCategoryAdapter adapter = categoryAdapters.get(key);
                        adapter.selectPreset(category == i ? selectedIndex : -2);
                        adapter.setEditIndex(-3);

                        if (category == i) {
                            recyclerView.smoothScrollToPosition(selectedIndex);
                        }
                    }
                }

                @Override
                public void onCustomColor() {
                    if (listener != null) {
                        listener.onCustomColor();
                    }
                }

                @Override
                public void onPresetSelect(PresetBackgroundItem item) {
                    if (listener != null) {
                        listener.onPresetSelect(item);
                    }
                }
            });
        }
    }

    /**
     * Receives a chosen preset item and the request for a custom color, both forwarded from the
     * category rows.
     */
    public interface PresetListener {
        void onPresetSelect(PresetBackgroundItem item);

        void onCustomColor();
    }
}
