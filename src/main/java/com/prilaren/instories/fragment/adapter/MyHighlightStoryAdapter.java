/*
 * Shows the user's saved highlight works in a three-column grid, with a multi-select mode for
 * deletion. selectionMode and selectedUnits together control each row's delete mask: a row shows
 * it only while the mode is on and its unit is selected. Clicks toggle selection when the mode is
 * on and are always reported to the listener. Long clicks are reported only outside the mode; the
 * caller can then switch the mode on through setSelectionMode.
 */
package com.prilaren.instories.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.UserWorkUnit;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class MyHighlightStoryAdapter extends RecyclerView.Adapter<MyHighlightStoryAdapter.StoryViewHolder>
        implements View.OnClickListener, View.OnLongClickListener {

    private Context context;

    private List<UserWorkUnit> units;
    /**
     * contains and remove match units by equals, not by position.
     */
    private List<UserWorkUnit> selectedUnits = new ArrayList<>();
    private boolean selectionMode = false;

    private OnItemClickListener listener;

    public MyHighlightStoryAdapter(Context context, List<UserWorkUnit> units) {
        this.context = context;
        this.units = units;
    }

    /**
     * Returns the adapter's own list, so a caller's changes to it change which rows bind as
     * selected.
     */
    public List<UserWorkUnit> getSelectedUnits() {
        return selectedUnits;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    @Override
    public void onBindViewHolder(@NonNull StoryViewHolder holder, int position) {
        holder.itemView.setTag(position);
        holder.setData(position);
    }

    @Override
    public int getItemCount() {
        return units.size();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_highlight_mystory;
    }

    @NonNull
    @Override
    public StoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);

        // Width subtracts 20dp and height subtracts 30dp before dividing by three. Example: on a
        // 1080px screen where dpToPx(20) is 60 and dpToPx(30) is 90, tiles are 340 by 330px.
        view.getLayoutParams().width = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(20.0F)) / 3;
        view.getLayoutParams().height = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(30.0F)) / 3;

        // The cast requires the parent to be laid out by a GridLayoutManager. The 10dp bottom
        // margin spaces the rows.
        GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, DisplayUtils.dpToPx(10.0F));
        view.setLayoutParams(layoutParams);

        view.setOnClickListener(this);
        view.setOnLongClickListener(this);

        return new StoryViewHolder(view);
    }

    class StoryViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverImage;
        private ImageView lockFlag;
        private View deleteMask;
        private ImageView deleteFlag;
        private FrameLayout contentView;

        public StoryViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.cover_image);
            lockFlag = itemView.findViewById(R.id.lock_flag);
            deleteMask = itemView.findViewById(R.id.delete_mask);
            deleteFlag = itemView.findViewById(R.id.delete_flag);
            contentView = itemView.findViewById(R.id.content_view);
        }

        public void setData(int position) {
            if (position >= units.size()) {
                return;
            }

            UserWorkUnit unit = units.get(position);
            // Disk and memory caches are both off, so each bind reads unit.cover afresh and shows
            // a rewritten cover instead of a cached copy.
            RequestOptions requestOptions = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true);
            Glide.with(context)
                    .load(unit.cover)
                    .apply(requestOptions)
                    .into(coverImage);

            // Lock state comes from DataManager by template id and is independent of selection.
            boolean isLocked = DataManager.getInstance().isTemplateLocked(unit.templateId);
            lockFlag.setVisibility(isLocked ? View.VISIBLE : View.INVISIBLE);

            // 删除模式
            if (selectionMode && selectedUnits.contains(unit)) {
                deleteMask.setVisibility(View.VISIBLE);
                deleteFlag.setVisibility(View.VISIBLE);
            } else {
                deleteMask.setVisibility(View.INVISIBLE);
                deleteFlag.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Applies the same toggle as onClick for callers that drive selection directly. Does nothing
     * outside selection mode.
     */
    public void toggleSelection(int position) {
        if (selectionMode) {
            UserWorkUnit unit = units.get(position);
            if (selectedUnits.contains(unit)) {
                selectedUnits.remove(unit);
            } else {
                selectedUnits.add(units.get(position));
            }
            notifyItemChanged(position);
        }
    }

    /**
     * Turning the mode on redraws nothing. Turning it off schedules a redraw of each selected row
     * at the first index of its unit and then clears the selection. Those rebinds run after the
     * clear, so the rows bind as unselected.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        if (!selectionMode) {
            for (UserWorkUnit unit : selectedUnits) {
                int index = units.indexOf(unit);
                if (index >= 0) {
                    notifyItemChanged(index);
                }
            }
            selectedUnits.clear();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, boolean selectionMode);
        void onItemLongClick(int position);
    }

    @Override
    public void onClick(View v) {
        // The selection is toggled before the listener is called, so the listener sees the updated
        // selection.
        int position = (int) v.getTag();
        if (selectionMode) {
            UserWorkUnit unit = units.get(position);
            if (selectedUnits.contains(unit)) {
                selectedUnits.remove(unit);
            } else {
                selectedUnits.add(units.get(position));
            }
            notifyItemChanged(position);
        }
        listener.onItemClick(position, selectionMode);
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false in selection mode leaves the long press unconsumed. Outside the mode,
        // the listener is told and the press is consumed.
        if (selectionMode) {
            return false;
        }
        int position = (int) v.getTag();
        listener.onItemLongClick(position);
        return true;
    }
}
