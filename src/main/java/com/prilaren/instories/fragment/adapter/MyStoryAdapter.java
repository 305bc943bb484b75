/*
 * Shows the user's saved works as grid cells with a cover, a lock badge and a motion badge, and
 * supports an edit mode in which taps mark works for deletion. onBindViewHolder stores each row's
 * position in its view tag. onClick and onLongClick read that position back, update selectedUnits
 * when edit mode is on, and pass the position to the OnItemClickListener. setData repaints the
 * delete mask from editMode and selectedUnits, so every change to either must be followed by a
 * notify call for the affected rows.
 */
package com.prilaren.instories.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.UserWorkUnit;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class MyStoryAdapter extends RecyclerView.Adapter<MyStoryAdapter.StoryViewHolder>
        implements View.OnClickListener, View.OnLongClickListener {

    private Context context;
    /**
     * Kept by reference, not copied; rows index straight into it, so the caller must notify the
     * adapter after changing it.
     */
    private List<UserWorkUnit> units;
    //选中的用户作品
    private List<UserWorkUnit> selectedUnits = new ArrayList<>();
    //编辑模式
    private boolean editMode = false;
    /**
     * Must be set before any item is tapped, because onClick calls it directly.
     */
    private OnItemClickListener listener;


    public MyStoryAdapter(Context context, List<UserWorkUnit> units) {
        this.context = context;
        this.units = units;
    }

    /**
     * Returns the live list, so the caller also sees later toggles and the clearing done by
     * setEditMode.
     */
    public List<UserWorkUnit> getSelectedUnits() {
        return selectedUnits;
    }

    public boolean isEditMode() {
        return editMode;
    }

    class StoryViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout contentView;
        private ImageView coverImage;
        private ImageView lockFlag;
        private View deleteMask;
        private ImageView deleteFlag;
        private View lastView;
        private ImageView dynamicIcon;

        private LottieAnimationView loadingView;

        public StoryViewHolder(View itemView) {
            super(itemView);

            coverImage = itemView.findViewById(R.id.cover_image);
            lockFlag = itemView.findViewById(R.id.lock_flag);
            deleteMask = itemView.findViewById(R.id.delete_mask);
            deleteFlag = itemView.findViewById(R.id.delete_flag);
            lastView = itemView.findViewById(R.id.last_view);
            loadingView = itemView.findViewById(R.id.loading_view);
            contentView = itemView.findViewById(R.id.content_view);
            dynamicIcon = itemView.findViewById(R.id.iv_dynamic_icon);

            // The loading animation is hidden and stopped once, at creation; no bind step changes
            // it.
            loadingView.setVisibility(View.INVISIBLE);
            loadingView.cancelAnimation();
        }

        /**
         * Repaints every indicator on each bind, because the holder may have been recycled from
         * another position. Out-of-range positions and null units leave the views as they were.
         */
        public void setData(int position) {
            if(position >= units.size()){
                return;
            }
            UserWorkUnit unit = units.get(position);
            if(unit == null){
                return;
            }

            // Both Glide caches are bypassed, so each bind reloads the cover from its source and a
            // file rewritten at the same path shows its new content.
            RequestOptions requestOptions = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true);
            Glide.with(context).load(unit.cover).apply(requestOptions).into(coverImage);
            if (DataManager.getInstance().isLockedTemplate(unit.templateId)) {
                lockFlag.setVisibility(View.VISIBLE);
            } else {
                lockFlag.setVisibility(View.INVISIBLE);
            }

            dynamicIcon.setVisibility(unit.isDynamic ? View.VISIBLE : View.INVISIBLE);

            // Selection is matched with List.contains, so UserWorkUnit equality decides which
            // cells show the mask.
            if (editMode && selectedUnits.contains(unit)) {
                deleteMask.setVisibility(View.VISIBLE);
                deleteFlag.setVisibility(View.VISIBLE);
            } else {
                deleteMask.setVisibility(View.INVISIBLE);
                deleteFlag.setVisibility(View.INVISIBLE);
            }

            //占位view
            if (position == units.size() - 1 && editMode) {
                // The placeholder is VISIBLE only on the last row in edit mode; everywhere else it
                // is GONE rather than INVISIBLE, so it takes up no room.
                lastView.setVisibility(View.VISIBLE);
            } else {
                lastView.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public int getItemCount() {
        return units.size();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_mystory_view;
    }

    @Override
    public void onBindViewHolder(@NonNull StoryViewHolder holder, int position) {
        // The tag is rewritten on every bind, so a recycled view always carries its current
        // position for the click handlers.
        holder.itemView.setTag(position);
        holder.setData(position);
    }

    @NonNull
    @Override
    public StoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the layout id returned by getItemViewType, so it is inflated directly.
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        // If dpToPx(30) is 90 and dpToPx(10) is 30 on a 1080 px screen, the width is (1080 - 90) /
        // 2 + 30 = 525 and the height is 495 * 16 / 9 + 30 = 910.
        view.getLayoutParams().width = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(30)) / 2 + DisplayUtils.dpToPx(10);
        view.getLayoutParams().height = (int) ((DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(30)) / 2f * 16 / 9) + DisplayUtils.dpToPx(10);
        // The cast assumes the RecyclerView uses a GridLayoutManager, whose params the inflation
        // with this parent produces; any other manager would throw ClassCastException.
        GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, DisplayUtils.dpToPx(3));
        view.setLayoutParams(layoutParams);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return new StoryViewHolder(view);
    }

    /**
     * Performs the same toggle as onClick, for callers that have a position instead of a view;
     * outside edit mode it does nothing.
     */
    public void toggleSelection(int pos) {
        //编辑模式下的删除
        if (editMode) {
            UserWorkUnit child = units.get(pos);
            if (selectedUnits.contains(child)) {
                selectedUnits.remove(child);
            } else {
                selectedUnits.add(units.get(pos));
            }
            notifyItemChanged(pos);
        }
    }


    public interface OnItemClickListener {
        void onItemLongClick(int pos);

        void onItemClick(int pos, boolean editMode);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Leaving edit mode refreshes each selected row before clearing the list, so its mask is
        // redrawn hidden. An index of -1 means the unit is no longer in units, and it is skipped.
        if (!editMode) {
            for (UserWorkUnit selectedUnit : selectedUnits) {
                int index = units.indexOf(selectedUnit);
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

    @Override
    public void onClick(View v) {
        // The tag was set in onBindViewHolder and holds the position of the latest bind.
        int pos = (int) v.getTag();
        if (editMode) {
            UserWorkUnit child = units.get(pos);
            if (selectedUnits.contains(child)) {
                selectedUnits.remove(child);
            } else {
                selectedUnits.add(units.get(pos));
            }
            notifyItemChanged(pos);
        }
        // Called in both modes; the editMode flag lets the listener tell a selection toggle apart
        // from an ordinary tap.
        listener.onItemClick(pos, editMode);
    }

    @Override
    public boolean onLongClick(View v) {
        if (editMode) {
            // Returning false leaves the press unconsumed, so Android delivers the normal click on
            // release and onClick toggles the item instead.
            return false;
        }
        int pos = (int) v.getTag();
        listener.onItemLongClick(pos);
        return true;
    }
}
