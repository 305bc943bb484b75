/*
 * Backs a drag-reorderable list of template groups where the user can hide or show each unlocked
 * group or start a purchase for a locked one. Rows are keyed by group id, and bindData looks each
 * group up in TemplateManager to fill its cover, name, lock state and new badge. Hidden groups are
 * kept as a set of id strings read from DataManager once at construction. The hide button toggles
 * membership and writes the whole set back. Handle touches and buy taps go to the
 * GroupSortListener, and onItemMove reorders groupIds.
 */
package com.prilaren.instories.acitivity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.TemplateManager;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class GroupSortManageListAdapter extends RecyclerView.Adapter<GroupSortManageListAdapter.GroupSortViewHolder> {

    private Context context;
    /**
     * Held by reference, so reordering changes the caller's list.
     */
    private List<Integer> groupIds;
    /**
     * Ids are stored as strings, so every lookup converts the int id, e.g. 7 becomes "7".
     */
    private Set<String> hiddenGroupIds;

    private GroupSortListener listener;


    public GroupSortManageListAdapter(Context context, List<Integer> groupIds, GroupSortListener listener) {
        this.context = context;
        this.groupIds = groupIds;
        this.listener = listener;

        // Read only here; later toggles change this same set and save it, so it is never re-read.
        hiddenGroupIds = DataManager.getInstance().getUserHideGroupIds();
    }


    @Override
    public void onBindViewHolder(@NonNull GroupSortViewHolder holder, int position) {
        holder.itemView.setTag(position);
        holder.bindData(position);
    }

    @Override
    public int getItemCount() {
        return groupIds.size();
    }

    @Override
    public int getItemViewType(int viewType) {
        // The layout resource id doubles as the view type for onCreateViewHolder.
        return R.layout.item_template_group_sort_manage_view;
    }

    @NonNull
    @Override
    public GroupSortViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        return new GroupSortViewHolder(view);
    }

    /**
     * Shifts one group from fromPosition to toPosition by adjacent swaps; e.g. moving 2 to 0 in
     * [a,b,c] gives [a,c,b] and then [c,a,b]. The result is always true.
     */
    public boolean onItemMove(int fromPosition, int toPosition) {
        if(fromPosition < toPosition) {
            for(int i = fromPosition; i < toPosition; i++) {
                Collections.swap(groupIds, i, i + 1);
            }
        } else {
            for(int i = fromPosition; i > toPosition; i--) {
                Collections.swap(groupIds, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    class GroupSortViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private ImageView coverView;
        private TextView nameText;
        private ImageView hideBtn;
        private ImageView buyBtn;
        private ImageView moveBtn;
        private ImageView newFlag;

        public GroupSortViewHolder(View view) {
            super(view);
            coverView = view.findViewById(R.id.template_cover);
            nameText = view.findViewById(R.id.template_name);
            hideBtn = view.findViewById(R.id.hide_btn);
            moveBtn = view.findViewById(R.id.move_btn);
            buyBtn = view.findViewById(R.id.buy_btn);
            newFlag = view.findViewById(R.id.new_flag);
            hideBtn.setOnClickListener(this);

            buyBtn.setOnClickListener(this);

            // Every touch event on the handle calls onStartDrag; returning false leaves the event
            // unconsumed.
            moveBtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if(listener != null) {
                        listener.onStartDrag(GroupSortViewHolder.this);
                    }
                    return false;
                }
            });
        }

        public void bindData(int position) {
            int groupId = groupIds.get(position);

            //根据groupId获取模板组信息
            TemplateGroup group = TemplateManager.getInstance().getTemplateGroupById(groupId);
            if(group == null) {
                return;
            }

            // Covers are read from the app's bundled assets under listcover/, so no download step
            // is involved.
            String coverPath = "file:///android_asset/listcover/" + group.coverImage;
            Glide.with(context).load(coverPath).into(coverView);

            // 获取付费信息填充到界面
            String productIdentifier = group.productIdentifier;
            // A group is unlocked when it has no product id, an empty one, or one for which
            // isVipProduct returns true.
            boolean unlock =  productIdentifier == null
                    || productIdentifier.equals("")
                    || DataManager.getInstance().isVipProduct(productIdentifier);

            // Exactly one of hide and buy is visible: unlocked groups can be hidden, locked ones
            // offer purchase.
            if (unlock) {
                hideBtn.setVisibility(View.VISIBLE);
                buyBtn.setVisibility(View.INVISIBLE);
            } else {
                hideBtn.setVisibility(View.INVISIBLE);
                buyBtn.setVisibility(View.VISIBLE);
            }

            // The icon reflects whether the group's id string is in the hidden set.
            if(hiddenGroupIds.contains("" + groupId)) {
                hideBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_hide));
            } else {
                hideBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_hide2));
            }

            nameText.setText(group.groupName);

            //是否显示new 角标
            if(TemplateManager.getInstance().getNewGroupIds().contains(groupId)) {
                newFlag.setVisibility(View.VISIBLE);
            } else {
                newFlag.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();

            // Both buttons need the group id, so it is read from the current adapter position
            // before branching.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Reading the id at the current position reflects any moves made since the row was
            // bound.
            int groupId = groupIds.get(position);

            if (id == R.id.buy_btn) {
                if(listener != null) {
                    listener.onBuyClick(groupId);
                }
            }
            else if(id == R.id.hide_btn) {
                // Toggles membership and swaps the icon directly, without rebinding the row.
                if(hiddenGroupIds.contains("" + groupId)) {
                    hiddenGroupIds.remove("" + groupId);
                    hideBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_open));
                } else {
                    hiddenGroupIds.add("" + groupId);
                    hideBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_hide));
                }
                // The whole set is saved after each toggle.
                DataManager.getInstance().setUserHideGroupIds(hiddenGroupIds);
            }
        }
    }


    /**
     * Implemented by the host to handle purchase taps and to begin a drag for the touched holder.
     */
    public interface GroupSortListener {
        void onBuyClick(int groupId);
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

}
