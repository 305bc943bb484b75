/*
 * Shows a grid of highlight templates from one TemplateGroup, one row per template id, and reports
 * the tapped id to a listener. Each bind stamps the row view with its adapter position as a tag,
 * and the shared click handler reads that tag back to look up the id in templateGroup.templateIds.
 * Covers load from bundled assets by id. A lock icon appears when HighlightVipChecks reports a
 * locked material for that id.
 */
package com.prilaren.instories.fragment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.util.HighlightVipChecks;

public class HomeHighlightAdapter extends RecyclerView.Adapter<HomeHighlightAdapter.HomeStoryViewHolder> implements View.OnClickListener {

    private Context context;
    private TemplateGroup templateGroup;

    private OnHighlightClickListener listener;

    public HomeHighlightAdapter(TemplateGroup templateGroup, OnHighlightClickListener listener, Context context) {
        this.templateGroup = templateGroup;
        this.listener = listener;
        this.context = context;
        initData();
    }

    private void initData() {

    }

    @Override
    public void onBindViewHolder(@NonNull HomeStoryViewHolder holder, int position) {
        holder.itemView.setTag(position);
        holder.setData(position);
    }

    @NonNull
    @Override
    public HomeStoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the layout resource id returned by getItemViewType, so it is inflated
        // directly. The adapter itself is the click listener for every row.
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        view.setOnClickListener(this);
        return new HomeStoryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null group gives an empty list.
        return templateGroup != null ? templateGroup.templateIds.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_home_highlight_story;
    }

    public class HomeStoryViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverImage;
        private ImageView lockIcon;
        private TextView idText;

        public HomeStoryViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.iv_image);
            lockIcon = itemView.findViewById(R.id.lock);
            idText = itemView.findViewById(R.id.id);
        }

        public void setData(int position) {
            // Returns early for a null group or a position beyond the id list, so the row keeps
            // whatever it showed before.
            if (templateGroup == null) {
                return;
            }
            if (position >= templateGroup.templateIds.size()) {
                return;
            }
            int templateId = templateGroup.templateIds.get(position);
            // Example: id 7 loads highlight_listcover_7.png from the highlightlistcover asset
            // folder.
            Glide.with(context)
                    .load("file:///android_asset/highlightlistcover/highlight_listcover_" + templateId + ".png")
                    .into(coverImage);

            // Any non-empty result counts as locked. A null or empty result hides the icon with
            // GONE, which also removes its space.
            if (!TextUtils.isEmpty(HighlightVipChecks.findLockedMaterial(templateId))) {
                lockIcon.setVisibility(View.VISIBLE);
            } else {
                lockIcon.setVisibility(View.GONE);
            }

            idText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The position comes from the tag set in onBindViewHolder. The id is looked up only when a
        // listener is set.
        int position = (int) v.getTag();
        if (listener != null) {
            int templateId = templateGroup.templateIds.get(position);
            listener.onHighlightClick(templateId);
        }
    }

    public interface OnHighlightClickListener {
        void onHighlightClick(int highlightTemplateId);
    }
}
