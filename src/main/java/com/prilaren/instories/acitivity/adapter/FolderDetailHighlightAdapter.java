/*
 * Shows highlight covers as circular thumbnails in a horizontal row and applies the same tap and
 * long-press selection rules as the story grid. selectMode and selectedUnits hold the shared
 * state: FolderDetailAdapter switches the mode through setSelectMode and reads the selection
 * through getSelectedUnits. Clicks are handled by the adapter itself. It finds the unit from the
 * position stored in each item view's tag during bind and reports through HighlightListener.
 */
package com.prilaren.instories.acitivity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.UserWorkUnit;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.widget.GlideCircleTransform;

import java.util.ArrayList;
import java.util.List;

public class FolderDetailHighlightAdapter extends RecyclerView.Adapter<FolderDetailHighlightAdapter.HighlightViewHolder>
        implements View.OnClickListener, View.OnLongClickListener {

    private Context context;
    private boolean selectMode;
    private RequestOptions glideOptions;
    private List<UserWorkUnit> units;
    private List<UserWorkUnit> selectedUnits = new ArrayList<>();
    private HighlightListener listener;

    public FolderDetailHighlightAdapter(Context context, List<UserWorkUnit> units, HighlightListener listener) {
        this.context = context;
        this.selectMode = false;
        this.units = units;
        this.listener = listener;
        // Covers are center-cropped and then cut into circles by GlideCircleTransform.
        glideOptions = new RequestOptions().centerCrop().transform(new GlideCircleTransform(context));
        glideOptions.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
    }

    /**
     * Returns the live list, not a copy, so later taps change what the caller holds.
     */
    public  List<UserWorkUnit> getSelectedUnits() {
        return selectedUnits;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    @Override
    public void onBindViewHolder(@NonNull HighlightViewHolder holder, int position) {
        UserWorkUnit unit = units.get(position);
        // The tag holds the adapter position directly, since this list has no header row.
        holder.itemView.setTag(position);
        holder.bind(unit);
    }

    @Override
    public int getItemCount() {
        return units.size();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_folder_detail_highlightcover_view;
    }

    @NonNull
    @Override
    public HighlightViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates the layout id returned by getItemViewType; the adapter handles clicks and long
        // clicks for every row.
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return new HighlightViewHolder(view);
    }

    /**
     * Only updates state: leaving select mode empties the selection, and delete marks change when
     * rows are next bound.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        if (!selectMode) {
            selectedUnits.clear();
        }
    }

    @Override
    public void onClick(View v) {
        // In select mode, a tap toggles the unit and rebinds its row to refresh the delete mark.
        // Otherwise, if the position is within range, it reports onHighlightClick.
        int position = (int) v.getTag();
        if (selectMode) {
            UserWorkUnit unit = units.get(position);
            if (selectedUnits.contains(unit)) {
                selectedUnits.remove(unit);
            } else {
                selectedUnits.add(units.get(position));
            }
            notifyItemChanged(position);
            if (listener != null) {
                listener.onSelectionChanged();
            }
        } else {
            if (position < units.size()) {
                if (listener != null) {
                    listener.onHighlightClick(units.get(position));
                }
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // In select mode, returning false leaves the long press unconsumed, so onClick also runs on
        // release.
        if (selectMode) {
            return false;
        } else {
            // Outside select mode, a long press toggles the unit and calls onLongPress. Returning
            // true stops onClick from running for the same press.
            int position = (int) v.getTag();
            UserWorkUnit unit = units.get(position);
            if (selectedUnits.contains(unit)) {
                selectedUnits.remove(unit);
            } else {
                selectedUnits.add(units.get(position));
            }
            if (listener != null) {
                listener.onLongPress();
            }
        }
        return true;
    }

    /**
     * Callbacks that FolderDetailAdapter forwards to its own listener.
     */
    public interface HighlightListener {
        void onSelectionChanged();
        void onLongPress();
        void onHighlightClick(UserWorkUnit unit);
    }

    class HighlightViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverImage;
        private ImageView lockFlag;
        private View deleteMask;
        private ImageView deleteFlag;

        public HighlightViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.cover_image);
            lockFlag = itemView.findViewById(R.id.lock_flag);
            deleteMask = itemView.findViewById(R.id.delete_mask);
            deleteFlag = itemView.findViewById(R.id.delete_flag);
        }

        /**
         * Reloads the cover on each bind with caching turned off. The lock shows when DataManager
         * reports a paywall for the template, and the delete mark shows only for selected units in
         * select mode.
         */
        public void bind(UserWorkUnit unit) {
            Glide.with(context)
                    .load(unit.cover)
                    .apply(glideOptions)
                    .into(coverImage);
            if (DataManager.getInstance().shouldShowGroupPaywall(unit.templateId)) {
                lockFlag.setVisibility(View.VISIBLE);
            } else {
                lockFlag.setVisibility(View.INVISIBLE);
            }

            if (selectMode && selectedUnits.contains(unit)) {
                deleteMask.setVisibility(View.VISIBLE);
                deleteFlag.setVisibility(View.VISIBLE);
            } else {
                deleteMask.setVisibility(View.INVISIBLE);
                deleteFlag.setVisibility(View.INVISIBLE);
            }
        }
    }
}
