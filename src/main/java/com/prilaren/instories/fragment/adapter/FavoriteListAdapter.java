/*
 * Shows favorited templates as a grid of cover images that are fetched on demand. For every
 * favorite, a DownloadTask2 is built for its cover file and stored in covers at the same index, so
 * covers and favorites must keep the same length and order; the constructor and setDatas both
 * rebuild it. On bind, a cover that ResManager reports as downloaded is loaded from its local file
 * with Glide; otherwise a loading animation plays and the task is queued. A lock badge marks
 * favorites whose group needs a product that isVipProduct rejects.
 */
package com.prilaren.instories.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.download.CoverItem;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.download.DownloadTask2;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.template.entity.FavoriteTemplate;
import com.prilaren.instories.util.DisplayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FavoriteListAdapter extends RecyclerView.Adapter<FavoriteListAdapter.FavoriteListViewHolder> {

    private List<FavoriteTemplate> favorites;
    private Context context;
    private OnItemClickListener itemClickListener;
    /**
     * Parallel to favorites: cover i belongs to favorite i.
     */
    private List<CoverItem> covers;

    public FavoriteListAdapter(Context context, List<FavoriteTemplate> favorites) {
        this.context = context;
        this.favorites = favorites;

        covers = new ArrayList<>();
        for (FavoriteTemplate favoriteTemplate : favorites) {
            // E.g. template 42 maps to listcover_thumbnail_42.jpg, or to
            // highlight_thumbnail_42.jpg when its type is 200.
            String fileName = String.format("listcover_thumbnail_%s.jpg", String.valueOf(favoriteTemplate.templateId));
            // highlight template
            if (favoriteTemplate.templateType == 200) {
                fileName = String.format("highlight_thumbnail_%s.jpg", String.valueOf(favoriteTemplate.templateId));
            }
            // Both cover kinds share the listcover_instories/ folder.
            DownloadTask2 task = new DownloadTask2("listcover_instories/", fileName);
            covers.add(task);
        }
    }

    /**
     * Returns the adapter's own list, which setDatas clears and refills in place.
     */
    public List<CoverItem> getCovers() {
        return covers;
    }

    @Override
    public void onBindViewHolder(@NonNull FavoriteListViewHolder holder, int position) {
        // The click listener set in onCreateViewHolder reads this position back.
        holder.itemView.setTag(position);
        holder.setData(position);
    }

    @NonNull
    @Override
    public FavoriteListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type is the layout id, so it is inflated directly.
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        // Cards are half the screen minus 20dp wide with a 181:333 height ratio; e.g. 510px wide
        // gives 510*333/181f = 938px high.
        view.getLayoutParams().width = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(20)) / 2;
        view.getLayoutParams().height = (int) ((DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(20)) / 2 * 333 / (181f));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(favorites.get(position));
                }
            }
        });
        return new FavoriteListViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return favorites.size();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_mystory_view;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Replaces the list and rebuilds covers without notifying, so the caller has to refresh the
     * view.
     */
    public void setDatas(List<FavoriteTemplate> favorites) {
        this.favorites = favorites;

        covers.clear();
        for (FavoriteTemplate favoriteTemplate : favorites) {
            String fileName = String.format("listcover_thumbnail_%s.jpg", String.valueOf(favoriteTemplate.templateId));
            // highlight template
            if (favoriteTemplate.templateType == 200) {
                fileName = String.format("highlight_thumbnail_%s.jpg", String.valueOf(favoriteTemplate.templateId));
            }
            DownloadTask2 task = new DownloadTask2("listcover_instories/", fileName);
            covers.add(task);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(FavoriteTemplate favoriteTemplate);
    }

    public class FavoriteListViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverImage;
        private ImageView lockFlag;
        private LottieAnimationView loadingView;

        public FavoriteListViewHolder(View view) {
            super(view);
            coverImage = (ImageView) view.findViewById(R.id.cover_image);
            lockFlag = (ImageView) view.findViewById(R.id.lock_flag);
            loadingView = (LottieAnimationView) view.findViewById(R.id.loading_view);
        }

        public void setData(int position) {
            // The cast holds because covers is only ever filled with DownloadTask2 instances.
            DownloadTask2 task = (DownloadTask2) covers.get(position);

            // Hidden up front so a recycled holder does not show the previous cover while this one
            // is unavailable.
            coverImage.setVisibility(View.INVISIBLE);
            DownloadState result = ResManager.getInstance().downloadWidget(task);

            // Any state other than SUCCESS counts as not yet available.
            if (result != DownloadState.SUCCESS) {
                loadingView.playAnimation();
                ResManager.getInstance().enqueueFile(task);
            } else {
                loadingView.cancelAnimation();
                loadingView.setVisibility(View.INVISIBLE);
                coverImage.setVisibility(View.VISIBLE);
                // The local copy is located by the task's file name.
                File file = ResManager.getInstance().getWidgetFile(task.fileName);
                Glide.with(context).load(file.getPath()).into(coverImage);
            }

            // The group is matched by the favorite's group name, not by an id.
            String groupName = favorites.get(position).groupName;

            TemplateGroup templateGroup = TemplateManager.getInstance().findGroupByName(groupName);
            if (templateGroup == null) {
                templateGroup = TemplateManager.getInstance().findGroupByName(groupName);
            }

            // Locked only when the group is found and has a non-empty product id that isVipProduct
            // rejects; a group that TemplateManager cannot find stays unlocked.
            boolean lock = false;
            if (templateGroup != null &&
                    templateGroup.productIdentifier != null && !templateGroup.productIdentifier.equals("") &&
                    !DataManager.getInstance().isVipProduct(templateGroup.productIdentifier)) {
                lock = true;
            }
            lockFlag.setVisibility(lock ? View.VISIBLE : View.INVISIBLE);
        }
    }

}
