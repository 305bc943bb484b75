/*
 * Shows filter groups as a row of tappable labels, and marks the group whose name equals
 * selectedGroup with bold text and a visible indicator image. A tap reads the row position stored
 * in the view's tag and records that group's name as selected. It then rebinds every row and
 * passes the tapped index to the listener. setSelectedGroup moves the selection by name from
 * outside, with no listener call. Selection is matched by name, so two groups with the same name
 * would both show as selected.
 */
package com.garviria.animatedstory.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garviria.animatedstory.bean.FilterGroup;
import com.garviria.instories.R;
import com.prilaren.instories.MyApplication;

import java.util.List;

public class FilterGroupAdapter extends RecyclerView.Adapter<FilterGroupAdapter.GroupViewHolder> implements View.OnClickListener {
    private List<FilterGroup> groups;
    /**
     * Starts as "None", so no row is highlighted until a tap or setSelectedGroup picks a group,
     * unless some group is itself named "None".
     */
    private String selectedGroup = "None";
    private OnGroupSelectListener listener;

    public FilterGroupAdapter(List<FilterGroup> groups, OnGroupSelectListener listener) {
        this.groups = groups;
        this.listener = listener;
    }


    @NonNull
    @Override
    public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType returns the layout resource id, so viewType can be inflated directly.
        View view = LayoutInflater.from(MyApplication.appContext).inflate(viewType, parent, false);
        // One listener, the adapter itself, serves every row; the tag set in onBindViewHolder
        // tells which row was tapped.
        view.setOnClickListener(this);
        return new GroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
        FilterGroup group = groups.get(position);
        // The tag is rewritten on each bind because a recycled view may still carry an older
        // position.
        holder.itemView.setTag(position);
        holder.bind(group);
    }

    public void setSelectedGroup(String groupName) {
        // Skips the full rebind when that name is already selected.
        if (!selectedGroup.equals(groupName)) {
            selectedGroup = groupName;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_filter_group;
    }

    @Override
    public void onClick(View v) {
        int pos = (int) v.getTag();
        // Tapping the group that is already selected does nothing: no rebind and no listener call.
        if (!selectedGroup.equals(groups.get(pos).group)) {
            selectedGroup = groups.get(pos).group;
            notifyDataSetChanged();
            if (listener != null) {
                listener.onGroupSelected(pos);
            }
        }
    }


    public class GroupViewHolder extends RecyclerView.ViewHolder{
        private ImageView selectIv;
        private TextView groupTv;

        public GroupViewHolder(@NonNull View itemView) {
            super(itemView);
            selectIv = itemView.findViewById(R.id.iv_select);
            groupTv = itemView.findViewById(R.id.tv_group);
        }

        public void bind(FilterGroup group) {
            groupTv.setText(group.group);
            if (group.group.equals(selectedGroup)) {
                // The label's width is known only after layout, so the indicator is resized in a
                // posted runnable; a label laid out 120 px wide gets a 120 px indicator. The cast
                // requires the indicator's parent to be a RelativeLayout.
                groupTv.post(() -> {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) selectIv.getLayoutParams();
                    lp.width = groupTv.getWidth();
                    selectIv.setLayoutParams(lp);
                });
                groupTv.setTypeface(Typeface.DEFAULT_BOLD);
                selectIv.setVisibility(View.VISIBLE);
            } else {
                groupTv.setTypeface(Typeface.DEFAULT);
                selectIv.setVisibility(View.GONE);
            }

        }
    }

    public interface OnGroupSelectListener {
        void onGroupSelected(int index);
    }
}
