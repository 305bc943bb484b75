/*
 * Shows thumbnails of a template group's first templates, at most three, as fixed-width tiles. The
 * constructor resolves each thumbnail to a file through ResManager.getWidgetFile, picking the
 * filename prefix by group type, and the list it builds fixes the item count for the adapter's
 * life. Each bound tile loads its file path into the template image with Glide.
 */
package com.prilaren.instories.acitivity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.util.DisplayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareTipAdapt extends RecyclerView.Adapter {

    private TemplateGroup group;

    private Context context;

    private List<File> thumbnailFiles;

    public ShareTipAdapt(Context context, TemplateGroup group) {
        this.context = context;
        this.group = group;

        thumbnailFiles = new ArrayList<>();

        // Cap at three: 5 ids give 3 tiles, 2 ids give 2.
        int count = group.templateIds.size() < 3 ? group.templateIds.size() : 3;
        for (int i = 0; i < count; i++) {
            String filename;
            File file;
            // isHighlight is tested first, so a group flagged both highlight and animated uses the
            // highlight name; an id of 12 gives highlight_thumbnail_12.jpg.
            if (group.isHighlight) {
                filename = String.format("highlight_thumbnail_%s.jpg", group.templateIds.get(i));
                file = ResManager.getInstance().getWidgetFile(filename);
                thumbnailFiles.add(file);
            } else if (group.isAnimation) {
                filename = String.format("animated_thumbnail_%s.jpg", group.templateIds.get(i));
                file = ResManager.getInstance().getWidgetFile(filename);
                thumbnailFiles.add(file);
            } else {
                filename = String.format("listcover_thumbnail_%s.jpg", group.templateIds.get(i));
                file = ResManager.getInstance().getWidgetFile(filename);
                thumbnailFiles.add(file);
            }
        }

    }

    @Override
    public int getItemCount() {
        return thumbnailFiles != null ? thumbnailFiles.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setTag(position);
        ShareTipHolder viewHolder = (ShareTipHolder) holder;
        viewHolder.setData(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_shape_tip_view, parent, false);
        // Fresh LinearLayout params replace the inflated ones; height wraps content.
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Width is 300dp divided by 1.8: 900px at density 3 gives 500px.
        params.width = (int) ((DisplayUtils.dpToPx(300f) / 1.8f));
        view.setLayoutParams(params);
        return new ShareTipHolder(view);
    }

    class ShareTipHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnailView;

        public ShareTipHolder(View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.template_image);
        }

        /**
         * position indexes thumbnailFiles directly, since the item count comes from that list.
         */
        public void setData(int position) {
            Glide.with(context)
                    .load(thumbnailFiles.get(position).getPath())
                    .into(thumbnailView);
        }
    }
}
