/*
 * Shows template groups as rows, each with a title, a see-all button and a horizontal list driven
 * by a HomeStoryAdapter. Inner adapters are created once per group position and kept in
 * storyAdapters, so rebinding a row reuses its adapter and notifyStoryItemChanged can refresh one
 * story inside a group. Partial rebinds with a payload are forwarded to every item of the row's
 * inner adapter instead of rebuilding the row.
 */
package com.garviria.animatedstory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garviria.animatedstory.bean.TemplateGroup;
import com.garviria.instories.R;
import com.prilaren.instories.MyApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StroyGroupAdapter extends RecyclerView.Adapter<StroyGroupAdapter.StoryGroupViewHolder> {



    private List<TemplateGroup> groups;

    private HomeStoryAdapter.OnStoryClickListener storyListener;

    private OnSeeAllListener seeAllListener;

    /**
     * Keyed by group position, not group identity; entries are added on the first bind of each
     * position and never removed in this class.
     */
    public Map<Integer, HomeStoryAdapter> storyAdapters = new HashMap<>();

    private Context context;

    public int selectedPos = -1;

    public StroyGroupAdapter(Context context, List<TemplateGroup> groups, HomeStoryAdapter.OnStoryClickListener listener, OnSeeAllListener listener2) {
        this.groups = groups;
        this.storyListener = listener;
        this.seeAllListener = listener2;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(StoryGroupViewHolder holder, int position) {
        TemplateGroup group = groups.get(position);
        holder.itemView.setTag(position);
        holder.bind(group, position);
    }

    @Override
    public void onBindViewHolder(StroyGroupAdapter.StoryGroupViewHolder holder, int position, List payloads) {
        if (!payloads.isEmpty()) {
            // Only the first payload is read and must be an Integer; 1 is passed on as payload 1
            // to every inner item, anything else as payload 0.
            if (((Integer)payloads.get(0)) == 1) {
                // This branch relies on the holder having been fully bound before, since
                // storyAdapter is not checked for null.
                for (int i = 0; i < holder.storyAdapter.getItemCount(); i++) {
                    holder.storyAdapter.notifyItemChanged(i, 1);
                }
            } else {
                if (holder.storyAdapter != null && holder.storyAdapter.getItemCount() > 0) {
                    for (int i = 0; i < holder.storyAdapter.getItemCount(); i++) {
                        holder.storyAdapter.notifyItemChanged(i, 0);
                    }
                }
            }
        } else {
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public StoryGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(MyApplication.appContext).inflate(viewType, parent, false);
        StoryGroupViewHolder holder = new StoryGroupViewHolder(view);
        return holder;
    }

    public void notifyStoryItemChanged(int gp, int pos) {
        // No inner adapter exists for a group position that has never been bound, and then the
        // call does nothing.
        HomeStoryAdapter adapter = storyAdapters.get(gp);
        if (adapter != null) {
            adapter.notifyItemChanged(pos, 1);
        }
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_story_group;
    }



    public class StoryGroupViewHolder extends RecyclerView.ViewHolder {

        private HomeStoryAdapter storyAdapter;

        private TextView title;
        private LinearLayout seeAllButton;
        private RecyclerView storyList;

        public StoryGroupViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_group);
            seeAllButton = view.findViewById(R.id.btn_see_all);
            storyList = view.findViewById(R.id.recycler_template);
        }

        public void bind(TemplateGroup group, int pos) {
            // A null group returns early and leaves the row showing whatever it last displayed.
            if (group == null) {
                return;
            }
            if (title != null) {
                title.setText(group.group);
            }

            HomeStoryAdapter itemAdapter;
            // Reuse keeps the same inner adapter object for this position across scrolls and
            // rebinds.
            if (storyAdapters.get(pos) == null) {
                itemAdapter = new HomeStoryAdapter(group, storyListener, context);
                storyAdapters.put(pos, itemAdapter);
            } else {
                itemAdapter = storyAdapters.get(pos);
            }
            // Stored on the holder so the payload overload can reach the adapter currently
            // attached to this row.
            storyAdapter = itemAdapter;
            storyList.setLayoutManager(new LinearLayoutManager(MyApplication.appContext, LinearLayoutManager.HORIZONTAL, false));
            storyList.setAdapter(itemAdapter);
            storyList.setFocusable(false);
            seeAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (seeAllListener != null) {
                        // The click passes the group bound at this moment, captured by the
                        // listener created on this bind.
                        seeAllListener.onSeeAll(group);
                    }
                }
            });
        }

    }

    public interface OnSeeAllListener {
        void onSeeAll(TemplateGroup group);
    }

}
