/*
 * Shows the TemplateGroups as an endlessly repeating carousel: the item count is
 * Integer.MAX_VALUE, and each position maps to a group by position modulo the group count. A full
 * bind sets the group name, a lock badge for VIP groups not yet unlocked, and a cover loaded with
 * Glide from bundled assets or a downloaded file. While the cover is missing, a placeholder shows
 * and a download starts. Payload rebinds refresh only the cover or only the lock.
 */
package com.garviria.animatedstory.adapter;

import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garviria.animatedstory.bean.HomeImageConfig;
import com.garviria.animatedstory.bean.TemplateGroup;
import com.garviria.instories.R;
import com.prilaren.instories.MyApplication;
import com.prilaren.utils.AppContextHolder;

import app.cache.ConfigManager;
import app.cache.ResourceDownloader;
import app.cache.VipManager;
import app.download.DownloadState;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.StoryViewHolder> implements View.OnClickListener {
    private OnItemClickListener listener;
    private List<TemplateGroup> groups;

    private Context context;

    public CollectionAdapter(List<TemplateGroup> groups, OnItemClickListener listener, Context context) {
        this.listener = listener;
        this.groups = groups;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(StoryViewHolder holder, int position) {
        // groups must be non-empty, since an empty list makes the modulo divide by zero. Example:
        // with 5 groups, position 12 binds group 2.
        TemplateGroup templateGroup = groups.get(position % groups.size());
        // The tag holds the wrapped group index, not the adapter position, so onClick can index
        // groups directly.
        holder.itemView.setTag(position % groups.size());
        holder.bind(templateGroup, position % groups.size());
    }

    /**
     * With no payload, does a full bind. Payload 0 redraws only the cover; any other integer
     * redraws only the lock badge.
     */
    @Override
    public void onBindViewHolder(StoryViewHolder holder, int position, List payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Only the first payload is read, and it must be an Integer for the cast.
            int payload = (int) payloads.get(0);
            if (payload == 0) {
                TemplateGroup templateGroup = groups.get(position % groups.size());
                String thumbnail = templateGroup.templateIds.get(0) + ".webp";
                // Unlike bind, this path only reports the cover state and never starts a download.
                DownloadState downloadState = ResourceDownloader.getInstance().ensureHomeImage(thumbnail);
                if (downloadState == DownloadState.SUCCESS) {
                    try {
                        holder.noneView.setVisibility(View.GONE);
                        holder.coverView.setVisibility(View.VISIBLE);
                        // A cover name listed under the bundled assets folder is loaded from
                        // assets; any other name is loaded from the downloaded home file.
                        String[] filterNames = MyApplication.appContext.getResources().getAssets().list("dynamic_assets/home");
                        if (!Arrays.asList(filterNames).contains(templateGroup.templateIds.get(0) + ".webp")) {
                            Glide.with(AppContextHolder.context)
                                    .load(ResourceDownloader.getInstance().getHomeFile(templateGroup.templateIds.get(0) + ".webp").getAbsolutePath())
                                    .into(holder.coverView);
                        } else {
                            Glide.with(AppContextHolder.context)
                                    .load("file:///android_asset/dynamic_assets/home/" + templateGroup.templateIds.get(0) + ".webp")
                                    .into(holder.coverView);
                        }
                    } catch (IOException e) {
                        // If listing the assets fails, the placeholder is already hidden and the
                        // cover view is visible but not loaded.
                        e.printStackTrace();
                    }
                } else if (downloadState == DownloadState.ING) {
                    holder.coverView.setVisibility(View.GONE);
                    holder.noneView.setVisibility(View.VISIBLE);
                } else {
                    holder.coverView.setVisibility(View.GONE);
                    holder.noneView.setVisibility(View.VISIBLE);
                }
            } else {
                TemplateGroup templateGroup = groups.get(position % groups.size());
                // The lock shows only for groups in ConfigManager's VIP list that VipManager has
                // not unlocked.
                if (ConfigManager.getInstance().getVipGroups().contains(templateGroup.group) && !VipManager.getInstance().isUnlocked(templateGroup.group)) {
                    holder.lockView.setVisibility(View.VISIBLE);
                } else {
                    holder.lockView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public StoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(MyApplication.appContext).inflate(viewType, parent, false);
        v.setOnClickListener(this);
        return new StoryViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // Effectively endless; onBindViewHolder wraps each position back onto the group list.
        return Integer.MAX_VALUE;
    }

    @Override
    public int getItemViewType(int position) {
        // The layout resource id doubles as the view type that onCreateViewHolder inflates.
        return R.layout.item_collection;
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        if (listener != null) {
            // The tag already holds the wrapped index, so it is a valid index into groups.
            listener.onItemClick(groups.get(position));
        }
    }

    public class StoryViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverView;
        private ImageView lockView;
        private TextView nameView;
        private ImageView noneView;
        private FrameLayout containerView;

        public StoryViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_content);
            lockView = itemView.findViewById(R.id.iv_lock);
            nameView = itemView.findViewById(R.id.tv_name);
            noneView = itemView.findViewById(R.id.iv_none);
            containerView = itemView.findViewById(R.id.fl_contain);

            // On API 21 and later, the container gets a translationZ and a rectangular outline for
            // its shadow. The lock and name get higher translationZ values than the container.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                containerView.setTranslationZ(10);
                containerView.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            outline.setRect(0, 0, view.getWidth(), view.getHeight());
                        }
                    }
                });
                lockView.setTranslationZ(20);
                nameView.setTranslationZ(15);
            }
        }
        public void bind(TemplateGroup templateGroup, int position) {

            if (ConfigManager.getInstance().getVipGroups().contains(templateGroup.group) && !VipManager.getInstance().isUnlocked(templateGroup.group)) {
                lockView.setVisibility(View.VISIBLE);
            } else {
                lockView.setVisibility(View.GONE);
            }
            nameView.setText(templateGroup.group);


            // The cover file name is the group's first template id plus ".webp"; a group with no
            // template ids throws here.
            String thumbnail = templateGroup.templateIds.get(0) + ".webp";
            DownloadState downloadState = ResourceDownloader.getInstance().ensureHomeImage(thumbnail);
            if (downloadState == DownloadState.SUCCESS) {
                try {
                    noneView.setVisibility(View.GONE);
                    coverView.setVisibility(View.VISIBLE);
                    String[] filterNames = MyApplication.appContext.getResources().getAssets().list("dynamic_assets/home");
                    if (!Arrays.asList(filterNames).contains(templateGroup.templateIds.get(0) + ".webp")) {
                        Glide.with(AppContextHolder.context)
                                .load(ResourceDownloader.getInstance().getHomeFile(templateGroup.templateIds.get(0) + ".webp").getAbsolutePath())
                                .into(coverView);
                    } else {
                        Glide.with(AppContextHolder.context)
                                .load("file:///android_asset/dynamic_assets/home/" + templateGroup.templateIds.get(0) + ".webp")
                                .into(coverView);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (downloadState == DownloadState.ING) {
                coverView.setVisibility(View.GONE);
                noneView.setVisibility(View.VISIBLE);
            } else {
                coverView.setVisibility(View.GONE);
                noneView.setVisibility(View.VISIBLE);
                // Any state other than SUCCESS or ING starts a download, so rows already
                // downloading do not request it again.
                ResourceDownloader.getInstance().downloadHomeImage(new HomeImageConfig(templateGroup.templateIds.get(0) + ".webp"));
            }
        }
    }

    /**
     * Receives the tapped group, resolved from the wrapped index.
     */
    public interface OnItemClickListener {
        void onItemClick(TemplateGroup templateGroup);
    }
}
