/*
 * Shows the template groups of one style as cover tiles whose images are downloaded on demand. At
 * construction it builds one DownloadTask2 per group in group order, so a row's position indexes
 * both groups and resources. On bind, the task's state is checked with ResManager. A finished file
 * is shown; otherwise a loading animation plays and the task is queued. Taps send the listener the
 * style name, the position, and TemplateManager's group index for the tapped group's id under
 * styleKey.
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

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.download.CoverItem;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.download.DownloadTask2;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.manager.TemplateManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HomeStyleTemplatesAdapter extends RecyclerView.Adapter<HomeStyleTemplatesAdapter.TemplateViewHolder> implements View.OnClickListener {

    private Context context;

    private String styleName;
    private List<TemplateGroup> groups;
    /**
     * Holds DownloadTask2 instances typed as CoverItem, which bindTemplate casts back.
     */
    private List<CoverItem> resources;
    private String styleKey;

    private OnStyleSelectListener listener;

    public HomeStyleTemplatesAdapter(Context context, String name, List<TemplateGroup> groups, String styleKey) {
        this.context = context;
        this.styleName = name;
        String message = "HomeStyleTemplatesAdapter: " + styleName + "  " + groups.size();
        this.groups = groups;
        this.styleKey = styleKey;
        resources = new ArrayList<>();
        buildResources();
    }

    /**
     * Clears before refilling, so resources keeps the same length and order as groups.
     */
    private void buildResources() {
        if (groups == null) {
            return;
        }
        resources.clear();
        for (TemplateGroup group : groups) {
            int coverId = 0;

            // coverId stays 0 when the group has no map or no entry for styleKey, which keeps the
            // group's own cover name.
            if (group.styleCoverIdDic != null && group.styleCoverIdDic.containsKey(styleKey)) {
                coverId = group.styleCoverIdDic.get(styleKey);
            }

            String coverName = group.coverImage;
            // Example: coverId 12 with styleKey "minimal" gives "listcover_thumbnail_12.jpg". A
            // styleKey of "new", in any letter case, keeps coverImage.
            if (coverId > 0 && !styleKey.equalsIgnoreCase("new")) {
                coverName = String.format("listcover_thumbnail_%s.jpg", coverId);
            }
            // Animated groups always use coverImage, overriding any style thumbnail chosen above.
            if (group.isAnimation) {
                coverName = group.coverImage;
            }
            DownloadTask2 task = new DownloadTask2("listcover_instories/", coverName);
            resources.add(task);
        }
    }

    /**
     * Returns the same list that bindTemplate indexes, not a copy.
     */
    public List<CoverItem> getResources() {
        return resources;
    }

    @Override
    public void onBindViewHolder(@NonNull TemplateViewHolder holder, int position) {
        TemplateGroup group = groups.get(position);
        holder.itemView.setTag(position);
        holder.bindTemplate(group, position);
    }

    @NonNull
    @Override
    public TemplateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        view.setOnClickListener(this);
        return new TemplateViewHolder(view);
    }

    public void setOnStyleSelectListener(OnStyleSelectListener selectListener) {
        this.listener = selectListener;
    }

    @Override
    public int getItemCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_template_style_template_view;
    }

    @Override
    public void onClick(View view) {
        int position = (int) view.getTag();
        if (listener != null) {
            TemplateGroup group = groups.get(position);
            // The third argument comes from TemplateManager, looked up by this group's id under
            // styleKey.
            listener.onStyleSelected(styleName, position, TemplateManager.getInstance().getGroupIndex(styleKey, group.groupId));
        }
    }

    class TemplateViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverImage;
        private ImageView lockFlag;
        private ImageView moveFlag;
        private TextView indexText;
        private LottieAnimationView loadingView;

        public TemplateViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.cover_image);
            lockFlag = itemView.findViewById(R.id.lock_flag);
            moveFlag = itemView.findViewById(R.id.move_flag);
            indexText = itemView.findViewById(R.id.index);
            loadingView = itemView.findViewById(R.id.loading_view);
        }

        /**
         * groupIndex is the adapter position and is used as the index into resources.
         */
        public void bindTemplate(TemplateGroup group, int groupIndex) {
            if (!group.isShow) {
                Analytics.logEvent("模板展示情况_普通模板展示_" + group.groupName.replace(" ", "_").replace("'", "_"));
                group.isShow = true;
            }
            // Rows past the end of resources skip the image step but still get their lock and
            // animation flags.
            if (groupIndex < resources.size()) {
                DownloadTask2 task = (DownloadTask2) resources.get(groupIndex);
                // The cover stays hidden until the file is confirmed downloaded.
                coverImage.setVisibility(View.INVISIBLE);
                DownloadState downloads = ResManager.getInstance().downloadWidget(task);
                // Any state other than SUCCESS queues the task with ResManager. The cover then
                // appears only on a later bind that finds SUCCESS.
                if (downloads != DownloadState.SUCCESS) {
                    loadingView.playAnimation();
                    ResManager.getInstance().enqueueFile(task);

                } else {
                    loadingView.cancelAnimation();
                    loadingView.setVisibility(View.INVISIBLE);
                    coverImage.setVisibility(View.VISIBLE);
                    File file = ResManager.getInstance().getWidgetFile(task.fileName);
                    Glide.with(context).load(file.getPath()).into(coverImage);
                }
            }
            boolean isLocked = false;
            String productIdentifier = group.productIdentifier;
            // Animated groups are gated by canUseProduct and other groups by isVipProduct. A null
            // or empty product id never locks.
            if (group.isAnimation) {
                isLocked = !TextUtils.isEmpty(productIdentifier) && !DataManager.getInstance().canUseProduct(productIdentifier);
            } else {
                isLocked = !TextUtils.isEmpty(productIdentifier) && !DataManager.getInstance().isVipProduct(productIdentifier);
            }
            lockFlag.setVisibility(isLocked ? View.VISIBLE : View.INVISIBLE);

            moveFlag.setVisibility(group.isAnimation ? View.VISIBLE : View.INVISIBLE);

            if (!group.isShow) {
                group.isShow = true;
            }
            indexText.setVisibility(View.INVISIBLE);
        }
    }

    public interface OnStyleSelectListener {
        void onStyleSelected(String styleName, int groupIndex, int type);
    }
}
