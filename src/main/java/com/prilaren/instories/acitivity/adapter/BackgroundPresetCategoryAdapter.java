/*
 * Shows one category of background presets in a RecyclerView and tracks two separate indices: the
 * selected preset, marked by a check icon, and the pending preset, marked by a progress bar. A
 * full bind draws a thumbnail or color swatch and attaches a click handler chosen by item type.
 * Partial binds driven by the SELECTED_PAYLOAD and EDIT_PAYLOAD tokens redraw only one of those
 * two markers. A click on an image preset asks ResManager for the downloaded file, then either
 * reports it ready or re-queues the download and reports failure through PresetListener.
 * clearEditIfMatch later turns the pending position into the selection.
 */
package com.prilaren.instories.acitivity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.PresetBackgroundItem;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.download.DownloadTask3;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.glide.GlideLoader;
import com.prilaren.instories.widget.ColorPaletteItemView;

import java.util.Collections;
import java.util.List;

public class BackgroundPresetCategoryAdapter extends RecyclerView.Adapter<BackgroundPresetCategoryAdapter.PresetViewHolder> {
    private static final String TAG = "BackgroundPresetCategor";

    /**
     * Both sentinels are negative, so every range check (index >= 0) treats them as no row.
     */
    public static final int NO_SELECTION = -2;
    public static final int NO_EDIT = -3;
    private int selectedIndex = NO_SELECTION;
    private int editIndex = NO_EDIT;

    /**
     * Tokens passed to notifyItemChanged so the three-argument onBindViewHolder can redraw only
     * the check mark or only the progress bar instead of rebinding the row.
     */
    private static final int SELECTED_PAYLOAD = 22;
    private static final int EDIT_PAYLOAD = 33;

    private Context context;

    private List<PresetBackgroundItem> presets;

    private PresetListener listener;

    /**
     * Sent back in the ready and failed callbacks and stored on re-queued download tasks, so an
     * event can be traced to this category.
     */
    private int categoryId;

    public BackgroundPresetCategoryAdapter(Context context, int categoryId) {
        this.context = context;
        this.categoryId = categoryId;
    }

    /**
     * Returns null when nothing is selected, when presets is not set yet, or when the list is now
     * shorter than the stored index.
     */
    public PresetBackgroundItem getSelectedItem() {
        if (selectedIndex >= 0 && presets != null && selectedIndex < presets.size()) {
            return presets.get(selectedIndex);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return presets == null ? 0 : presets.size();
    }

    @Override
    public void onBindViewHolder(@NonNull PresetViewHolder holder, int position) {
        holder.setData(position);
    }

    @Override
    public void onBindViewHolder(@NonNull PresetViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind, as after notifyDataSetChanged.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }

        // Only the first payload is examined; anything that is not an Integer token leaves the row
        // untouched.
        Object payload = payloads.get(0);

        if (!(payload instanceof Integer)) return;

        int pl = (int) payload;
        if (pl == SELECTED_PAYLOAD) {
            holder.updateSelection(position);
        } else if (pl == EDIT_PAYLOAD) {
            holder.updateLoading(position);
        }
    }


    @NonNull
    @Override
    public PresetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_background_preset_category, parent, false);
        return new PresetViewHolder(view);
    }

    public void setListener(PresetListener listener) {
        this.listener = listener;
    }

    public void setPresets(List<PresetBackgroundItem> presets) {
        this.presets = presets;
        notifyDataSetChanged();
    }

    /**
     * Out-of-range input, including NO_EDIT, clears the pending index without notifying a new row.
     * For example, moving from 2 to 5 notifies rows 5 and then 2, while clearing from 2 notifies
     * only row 2.
     */
    public void setEditIndex(int index) {
        int oldEdit = editIndex;
        if (index < 0 || index >= getItemCount()) {
            editIndex = NO_EDIT;
        } else {
            editIndex = index;
            notifyItemChanged(index, EDIT_PAYLOAD);
        }

        if (oldEdit >= 0 && oldEdit < getItemCount()) {
            notifyItemChanged(oldEdit, EDIT_PAYLOAD);
        }
    }

    /**
     * Only acts when the finished position is still the pending one, then selects it (firing
     * onPresetSelect) and hides the spinner. A stale position, such as 3 after the user moved on
     * to 5, is ignored.
     */
    public void clearEditIfMatch(int curLoadingPosition) {
        if (curLoadingPosition == editIndex) {
            selectPreset(curLoadingPosition);
            setEditIndex(NO_EDIT);
        }
    }

    /**
     * An invalid position clears the selection silently. A valid one redraws the new row and
     * reports its item to the listener, then redraws the previously selected row so its check mark
     * disappears.
     */
    public void selectPreset(int position) {
        int oldSelectedIndex = selectedIndex;
        if (position < 0 || position >= getItemCount()) {
            selectedIndex = NO_SELECTION;
        } else {
            selectedIndex = position;
            notifyItemChanged(position, SELECTED_PAYLOAD);

            if (listener != null) {
                listener.onPresetSelect(presets.get(selectedIndex));
            }
        }

        if (oldSelectedIndex >= 0 && oldSelectedIndex < getItemCount()) {
            notifyItemChanged(oldSelectedIndex, SELECTED_PAYLOAD);
        }
    }

    /**
     * onPresetSelect comes from selectPreset and the other three from row clicks; all are skipped
     * while no listener is set.
     */
    public interface PresetListener {
        void onPresetSelect(PresetBackgroundItem item);

        void onCustomColor();

        // 预设可直接使用（纯色，或图片已下载）
        void onPresetReady(int categoryId, int position);

        // 图片未下载，已重新加入下载
        void onPresetFailed(int categoryId, int position);
    }

    class PresetViewHolder extends RecyclerView.ViewHolder {
        private ImageView chooseIcon;
        private ImageView customColorIcon;
        private ColorPaletteItemView colorPaletteView;
        private ProgressBar loadingView;

        public PresetViewHolder(View itemView) {
            super(itemView);
            chooseIcon = itemView.findViewById(R.id.iv_choose);
            colorPaletteView = itemView.findViewById(R.id.color_palette_item_view);
            loadingView = itemView.findViewById(R.id.pb_loading);
            customColorIcon = itemView.findViewById(R.id.iv_custom_color);
        }

        public void updateLoading(int position) {
            // Reads editIndex at redraw time, so only the pending row shows the spinner.
            loadingView.setVisibility(editIndex == position ? View.VISIBLE : View.INVISIBLE);
        }

        /**
         * Besides the check mark, this hides a visible spinner, so any selection redraw clears
         * that row's loading state even if editIndex still points at it.
         */
        public void updateSelection(int position) {
            chooseIcon.setVisibility(selectedIndex == position ? View.VISIBLE : View.INVISIBLE);
            if (loadingView.getVisibility() == View.VISIBLE)
                loadingView.setVisibility(View.INVISIBLE);
        }

        public void setData(int position) {
            if (position < 0 || position >= presets.size()) {
                return;
            }

            // A full bind draws the check mark and hides the spinner; the spinner reappears only
            // through an EDIT_PAYLOAD update.
            updateSelection(position);

            PresetBackgroundItem item = presets.get(position);

            if ("image".equals(item.type)) { // 图片
                customColorIcon.setVisibility(View.INVISIBLE);
                // Clears swatch colors before the thumbnail is loaded into the same view.
                colorPaletteView.setColors(null);

                // The same thumbnail URL is later passed to downloadBackground along with the full
                // image name.
                String imageUrl = ResManager.getInstance().buildResUrl(
                        "preset_background/thumb/", item.thumb);
                GlideLoader.loadImage(context, imageUrl, colorPaletteView);

                itemView.setOnClickListener(v -> {
                    // States other than SUCCESS and FAIL produce no callback, so such a click has
                    // no visible effect.
                    DownloadState state = ResManager.getInstance().downloadBackground(item.image, imageUrl);

                    if (state == DownloadState.SUCCESS) {
                        if (listener != null) listener.onPresetReady(categoryId, position);
                    } else if (state == DownloadState.FAIL) { // 未下载成功，重新加入下载
                        // The task is tagged with this row's categoryId and position so its later
                        // handling can identify the row.
                        DownloadTask3 task = new DownloadTask3("preset_background/image/", item.image);
                        task.categoryId = categoryId;
                        task.position = position;
                        ResManager.getInstance().enqueueListCover(task);

                        if (listener != null) listener.onPresetFailed(categoryId, position);
                    }
                });

            } else if ("color".equals(item.type)) { // 纯色
                customColorIcon.setVisibility(View.INVISIBLE);
                // Removes any bitmap an image row left in this recycled view before drawing the
                // single-color swatch.
                colorPaletteView.setImageBitmap(null);
                colorPaletteView.setColors(Collections.singletonList(item.color));

                itemView.setOnClickListener(v -> {
                    if (listener != null) listener.onPresetReady(categoryId, position);
                });

            } else if ("custom_color".equals(item.type)) { // 自定义纯色新建入口
                customColorIcon.setVisibility(View.VISIBLE);

                // Reports onCustomColor instead of a position, so this entry is never marked ready
                // or pending by its own click.
                itemView.setOnClickListener(v -> {
                    if (listener != null) listener.onCustomColor();
                });

            }
        }
    }
}
