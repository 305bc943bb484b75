/*
 * Lists template group covers from TemplateManager as circular images, leaving out the group whose
 * groupId is 1. The constructor copies the groups into the adapter's own list once, so groups
 * added or removed in TemplateManager later do not appear here. Each row loads its cover from the
 * listcover assets folder with Glide, using one shared set of center-crop and circle options.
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
import com.bumptech.glide.request.RequestOptions;
import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.widget.GlideCircleTransform;

import java.util.ArrayList;
import java.util.List;

public class BillingHighLightAdapt extends RecyclerView.Adapter{

    private Context context;
    /**
     * Built once in the constructor and reused for every row instead of on each bind.
     */
    private final RequestOptions glideOptions;
    private List<TemplateGroup> groups;

    public BillingHighLightAdapt(Context context) {
        this.context = context;
        this.groups = new ArrayList<>();
        List<TemplateGroup> allTemplates = TemplateManager.getInstance().getTemplateGroups();
        for (TemplateGroup group : allTemplates) {
            // Because group 1 is skipped, adapter positions may not match TemplateManager's list
            // indices.
            if (group.groupId == 1) {
                continue;
            }
            this.groups.add(group);
        }
        glideOptions = new RequestOptions()
                .centerCrop()
                .transform(new GlideCircleTransform(context));
    }

    public int getItemCount() {
        return this.groups.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The position is kept as the row's view tag and replaced on each rebind.
        holder.itemView.setTag(position);
        HighlightViewHolder filterViewHolder = (HighlightViewHolder) holder;
        filterViewHolder.setData(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_billing_highlight_view, parent, false);
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        RecyclerView.ViewHolder viewHolder = new HighlightViewHolder(itemView);
        return viewHolder;
    }

    class HighlightViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverView;

        public HighlightViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_highlight);
        }

        public void setData(int position) {

            // coverImage is a file name relative to the listcover asset folder.
            String url = "file:///android_asset/listcover/" + groups.get(position).coverImage;

            Glide.with(context)
                    .load(url)
                    .apply(glideOptions)
                    .into(coverView);
        }
    }
}
