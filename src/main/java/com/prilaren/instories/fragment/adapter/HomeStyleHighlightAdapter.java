/*
 * Shows one circular cover per TemplateGroup of a style and forwards taps as style selections. On
 * bind, a group's isShow flag limits its analytics event to one log. The binder then picks a
 * cover. If every template thumbnail in the group reports SUCCESS from ResManager, it uses a
 * randomly chosen downloaded thumbnail; otherwise it uses the group's bundled asset cover. Rows
 * carry their position as a view tag, and the shared click handler passes it to the listener with
 * the style name.
 */
package com.prilaren.instories.fragment.adapter;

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
import com.prilaren.instories.download.DownloadTask2;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.widget.GlideCircleTransform;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class HomeStyleHighlightAdapter extends RecyclerView.Adapter<HomeStyleHighlightAdapter.CoverViewHolder> implements View.OnClickListener {

    private Context context;

    private String styleName;
    private List<TemplateGroup> groups;

    /**
     * Uses the listener type declared by HomeStyleTemplatesAdapter. It stays null until
     * setOnStyleSelectListener is called, and taps are ignored while it is null.
     */
    private HomeStyleTemplatesAdapter.OnStyleSelectListener listener;

    /**
     * Built once in the constructor and reused for every row: a center crop followed by a circle
     * transform.
     */
    RequestOptions requestOptions;

    public HomeStyleHighlightAdapter(Context context, String name, List<TemplateGroup> groups) {
        this.context = context;
        this.styleName = name;
        this.groups = groups;
        requestOptions = new RequestOptions()
                .centerCrop()
                .transform(new GlideCircleTransform(context));
    }

    @Override
    public void onBindViewHolder(@NonNull CoverViewHolder holder, int position) {
        TemplateGroup group = groups.get(position);
        holder.itemView.setTag(position);
        holder.bindGroup(group);
    }

    @NonNull
    @Override
    public CoverViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the layout id from getItemViewType, so it is inflated directly.
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        view.setOnClickListener(this);
        return new CoverViewHolder(view);
    }

    public void setOnStyleSelectListener(HomeStyleTemplatesAdapter.OnStyleSelectListener selectListener) {
        this.listener = selectListener;
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_template_style_highlightcover_view;
    }

    @Override
    public void onClick(View view) {
        int position = (int) view.getTag();
        if (listener != null) {
            // Passes 0 as the third argument, where HomeStyleTemplatesAdapter passes a group index
            // from TemplateManager.
            listener.onStyleSelected(styleName, position, 0);
        }
    }

    class CoverViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverImage;
        private ImageView lockFlag;

        public CoverViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.cover_image);
            lockFlag = itemView.findViewById(R.id.lock_flag);
        }

        /**
         * Returns either a local file path or an asset URL, both of which Glide can load.
         */
        private String buildCoverUrl(TemplateGroup group) {
            new ArrayList<>();
            boolean isAllDownload = true;

            List<Integer> hilightIds = group.templateIds;
            // Stops at the first thumbnail whose state is not SUCCESS, so a single missing file
            // sends the whole group to its asset cover.
            for (Integer id : hilightIds) {
                // Example: id 42 gives "highlight_thumbnail_42.jpg" under the listcover_instories/
                // folder.
                String thumbnailFileName = String.format("highlight_thumbnail_%s.jpg", id);
                DownloadTask2 task = new DownloadTask2("listcover_instories/", thumbnailFileName);
                DownloadState state = ResManager.getInstance().downloadWidget(task);
                if (state != DownloadState.SUCCESS) {
                    isAllDownload = false;
                    break;
                }
            }

            if (isAllDownload) {
                // get random
                Random r = new Random();
                // A new pick is made on every bind, so a rebound row can show a different
                // thumbnail. With an empty id list the loop leaves isAllDownload true, and
                // nextInt(0) throws IllegalArgumentException.
                int index = r.nextInt(group.templateIds.size());
                int random_id = group.templateIds.get(index);
                String thumbnailFileName = String.format("highlight_thumbnail_%s.jpg", random_id);
                File file = ResManager.getInstance().getWidgetFile(thumbnailFileName);
                return file.getPath();
            } else {
                return "file:///android_asset/listcover/" + group.coverImage;
            }
        }

        public void bindGroup(TemplateGroup group) {

            // isShow is stored on the group object itself, so rebinding the same group does not
            // log the event again.
            if (!group.isShow) {
                Analytics.logEvent("模板展示情况_普通模板展示_" + group.groupName.replace(" ", "_").replace("'", "_"));
                group.isShow = true;
            }

            String url = buildCoverUrl(group);
            Glide.with(context)
                    .load(url)
                    .apply(requestOptions)
                    .into(coverImage);

            // Locked when the group has a non-empty product id that DataManager does not report as
            // a VIP product. INVISIBLE keeps the flag's space in the layout.
            if (group.productIdentifier != null && !group.productIdentifier.equals("")) {
                if (!DataManager.getInstance().isVipProduct(group.productIdentifier)) {
                    lockFlag.setVisibility(View.VISIBLE);
                } else {
                    lockFlag.setVisibility(View.INVISIBLE);
                }
            } else {
                lockFlag.setVisibility(View.INVISIBLE);
            }

            if (!group.isShow) {
                group.isShow = true;
            }
        }
    }
}
