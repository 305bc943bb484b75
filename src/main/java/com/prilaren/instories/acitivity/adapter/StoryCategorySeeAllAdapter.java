/*
 * Shows a two-column grid of template groups with an optional header view at position 0 and an
 * optional footer row after the last group, loading each cell's cover from a downloaded file.
 * groupIds and coverImages are parallel lists, built together in the constructor and in
 * setGroupIds, so index i of one pairs with index i of the other. When a header is present,
 * adapter positions are shifted down by one before they index either list. A full bind fills a
 * cell through setData, while notifyData triggers a payload bind that only refreshes the cover
 * through updateCover. Taps on groups and on the footer reach the caller through Listener.
 */
package com.prilaren.instories.acitivity.adapter;

import android.content.Context;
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
import com.prilaren.instories.download.CoverItem;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.download.DownloadTask2;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.util.DisplayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StoryCategorySeeAllAdapter extends RecyclerView.Adapter<StoryCategorySeeAllAdapter.CategoryViewHolder> {
    private Context context;
    private List<Integer> groupIds;
    /**
     * Negative values keep these apart from the layout resource id that group cells use as their
     * view type.
     */
    private static final int VIEW_TYPE_HEADER = -1;
    private static final int VIEW_TYPE_FOOTER = -2;
    /**
     * hasFooter is fixed at construction; hasHeader becomes true in setHeaderView and nothing
     * clears it again.
     */
    private boolean hasFooter;
    private boolean hasHeader;
    private Listener listener;
    private View headerView;
    private View footerView;

    public StoryCategorySeeAllAdapter(Context context, List<Integer> groupIds, Listener listener, boolean hasFooter) {
        this.context = context;
        this.groupIds = groupIds;
        this.listener = listener;
        this.hasFooter = hasFooter;

        // Picks the dynamic or static JPG thumbnail folder and file name from each group's
        // isDynamic flag; for example, dynamic group 12 gets dynamic_listcover_instories/ with
        // dynamic_listcover_thumbnail_12.jpg. A null list leaves coverImages unset, and
        // getItemCount then returns 0, so no bind reads it.
        if (groupIds != null) {
            this.coverImages = new ArrayList<>();
            for (int groupId : groupIds) {
                if (TemplateManager.getInstance().getTemplateGroup(groupId).isDynamic) {
                    String dynCoverName = String.format("dynamic_listcover_thumbnail_%s.jpg", groupId);
                    coverImages.add(new DownloadTask2("dynamic_listcover_instories/", dynCoverName));
                } else {
                    String staticCoverName = String.format("listcover_thumbnail_%s.jpg", groupId);
                    coverImages.add(new DownloadTask2("listcover_instories/", staticCoverName));
                }
            }
        }
    }

    public View getHeaderView() {
        return headerView;
    }

    /**
     * Nothing is notified here, so set the header before the list is first laid out or refresh it
     * afterwards; the header holder wraps this one view instance.
     */
    public void setHeaderView(View headerView) {
        hasHeader = true;
        this.headerView = headerView;
    }

    /**
     * Rebuilds coverImages alongside the new list so both stay the same length, then redraws every
     * row; a null list keeps the old covers but shows no rows.
     */
    public void setGroupIds(List<Integer> groupIds) {
        this.groupIds = groupIds;
        if (groupIds != null) {
            this.coverImages = new ArrayList<>();
            for (int groupId : groupIds) {
                if (TemplateManager.getInstance().getTemplateGroup(groupId).isDynamic) {
                    String dynCoverName = String.format("dynamic_listcover_thumbnail_%s.jpg", groupId);
                    coverImages.add(new DownloadTask2("dynamic_listcover_instories/", dynCoverName));
                } else {
                    String staticCoverName = String.format("listcover_thumbnail_%s.jpg", groupId);
                    coverImages.add(new DownloadTask2("listcover_instories/", staticCoverName));
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * One download task per group in groupIds order; setData and updateCover swap an entry for its
     * WebP task once that file is present.
     */
    private List<CoverItem> coverImages;

    @Override
    public int getItemViewType(int position) {
        // The footer sits at the last position, which is groupIds.size() plus one when a header
        // comes first; for example, 4 groups with both give header 0, groups 1 to 4 and footer 5.
        if (hasHeader && position == 0) {
            return VIEW_TYPE_HEADER;
        }

        if ((hasFooter && hasHeader && position == groupIds.size() + 1) || (hasFooter && !hasHeader && position == groupIds.size()))
            return VIEW_TYPE_FOOTER;

        // The layout id doubles as the view type so onCreateViewHolder can inflate it directly.
        return R.layout.item_storycategory_seeall;
    }


    @Override
    public int getItemCount() {
        // Adds one row for each of header and footer that is present, so 4 groups give 4, 5 or 6
        // rows; a null list gives 0 even when a header or footer is set.
        if (!hasHeader || !hasFooter) {
            if (hasHeader || hasFooter) {
                return groupIds != null ? groupIds.size() + 1 : 0;
            } else {
                return groupIds != null ? groupIds.size() : 0;
            }
        } else {
            return groupIds != null ? groupIds.size() + 2 : 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position, @NonNull List<Object> payloads) {
        // RecyclerView passes an empty list for a full rebind, including when it cannot apply a
        // partial update. A non-empty list comes from notifyData and only refreshes the cover,
        // leaving the count text and click listener as last bound.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Header and footer rows have no cover views, so they return early; group rows then
            // drop the header offset to index groupIds.
            if (hasFooter) {
                if (hasHeader) {
                    if (position == groupIds.size() + 1) {
                        return;
                    }
                } else if (position == groupIds.size()) {
                    return;
                }
            }

            if (hasHeader && position == 0) {
                return;
            } else if (hasHeader) {
                position--;
            }
            holder.updateCover(position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        if (hasFooter) {
            if (hasHeader) {
                if (position == groupIds.size() + 1) {
                    return;
                }
            } else if (position == groupIds.size()) {
                return;
            }
        }

        if (hasHeader && position == 0) {
            return;
        } else if (hasHeader) {
            position--;
        }

        // The tag holds the group index, not the adapter position.
        holder.itemView.setTag(position);
        holder.setData(position);
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER)
            return new CategoryViewHolder(headerView, VIEW_TYPE_HEADER);

        if (viewType == VIEW_TYPE_FOOTER) {
            // A fresh footer view is inflated for each footer holder, and footerView keeps the
            // most recent one.
            footerView = LayoutInflater.from(context).inflate(R.layout.see_all_adapter_footer_view, parent, false);
            footerView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onFooterClick();
                }
            });
            return new CategoryViewHolder(footerView, VIEW_TYPE_FOOTER);
        }

        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        // Width is half of the screen width less 30dp, rounded to the nearest pixel; height keeps
        // the 0.5601173 width-to-height ratio and adds 10dp. With a 1080 px screen where
        // dpToPx(30) is 90 and dpToPx(10) is 30: width 495, height 495/0.5601173 ≈ 883.75 + 30 +
        // 0.5, truncated to 914.
        view.getLayoutParams().width = (int) ((DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(30.0f)) / 2 + 0.5f);
        view.getLayoutParams().height = (int) (view.getLayoutParams().width / 0.5601173f + DisplayUtils.dpToPx(10.0f) + 0.5f);
        return new CategoryViewHolder(view);
    }

    public void notifyData(int groupId) {
        // indexOf boxes the int and matches by value, so a group that isn't listed, or a null
        // list, is ignored. The header adds one to the position, and the payload 0 routes the bind
        // to updateCover instead of setData.
        int index = groupIds != null ? groupIds.indexOf(groupId) : -1;
        if (index < 0) {
            return;
        }
        if (hasHeader) {
            notifyItemChanged(index + 1, 0);
        } else {
            notifyItemChanged(index, 0);
        }
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverView;
        private TextView templateIdText;
        private ImageView dynamicIcon;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_content);
            countText = itemView.findViewById(R.id.tv_group_template_num);
            dynamicIcon = itemView.findViewById(R.id.iv_dynamic_icon);
            templateIdText = itemView.findViewById(R.id.tv_template_id);
        }

        // Header and footer holders have no cover views to look up.
        public CategoryViewHolder(View itemView, int viewType) {
            super(itemView);
        }

        /**
         * Refreshes only the cover. For dynamic groups the WebP file is tried first; once ready it
         * is shown, its task replaces the JPG entry and the dynamic badge is hidden. Otherwise the
         * JPG is shown if downloaded and the badge stays visible. Unlike setData, dynamic groups
         * queue nothing here and keep the previous image when neither file is ready.
         */
        public void updateCover(int position) {
            DownloadTask2 downloadTask = (DownloadTask2) coverImages.get(position);
            DownloadState state = ResManager.getInstance().downloadWidget(downloadTask);
            int groupId = groupIds.get(position);
            TemplateGroup templateGroup = TemplateManager.getInstance().getTemplateGroup(groupId);
            if (templateGroup.isDynamic) {
                String webpName = String.format("webp_dynamic_listcover_thumbnail_%s.webp", groupId);
                DownloadTask2 webpTask = new DownloadTask2("dynamic_listcover_instories/", webpName);
                DownloadState webpState = ResManager.getInstance().downloadWidget(webpTask);
                if (webpState == DownloadState.SUCCESS) {
                    final File file = ResManager.getInstance().getWidgetFile(webpTask.fileName);
                    Glide.with(context).load(file.getPath()).into(coverView);
                    coverImages.remove(coverImages.get(position));
                    coverImages.add(position, webpTask);
                    dynamicIcon.setVisibility(View.INVISIBLE);
                    return;
                }
                if (state == DownloadState.SUCCESS) {
                    final File file = ResManager.getInstance().getWidgetFile(downloadTask.fileName);
                    Glide.with(context).load(file.getPath()).into(coverView);
                }

                dynamicIcon.setVisibility(View.VISIBLE);
            } else {
                if (state == DownloadState.SUCCESS) {
                    final File file = ResManager.getInstance().getWidgetFile(downloadTask.fileName);
                    Glide.with(context).load(file.getPath()).into(coverView);
                } else {
                    coverView.setImageBitmap(null);
                    ResManager.getInstance().enqueueFile(downloadTask);
                }
                dynamicIcon.setVisibility(View.INVISIBLE);
            }
        }


        /**
         * Only the group-cell constructor assigns this; header and footer holders never reach
         * setData.
         */
        private TextView countText;

        public void setData(int position) {
            int groupId = groupIds.get(position);
            TemplateGroup templateGroup = TemplateManager.getInstance().getTemplateGroup(groupId);
            // The number shown is the size of the group's templateIds list.
            countText.setText(String.valueOf(templateGroup.templateIds.size()));

            DownloadTask2 downloadTask = (DownloadTask2) coverImages.get(position);
            DownloadState state = ResManager.getInstance().downloadWidget(downloadTask);

            // Same WebP-first order as updateCover, but a missing WebP is queued and the JPG is
            // used meanwhile; when the JPG is also missing the image is cleared and the JPG is
            // queued too.
            if (templateGroup.isDynamic) {
                String webpName = String.format("webp_dynamic_listcover_thumbnail_%s.webp", groupId);
                DownloadTask2 webpTask = new DownloadTask2("dynamic_listcover_instories/", webpName);
                if (ResManager.getInstance().downloadWidget(webpTask) == DownloadState.SUCCESS) {
                    final File file = ResManager.getInstance().getWidgetFile(webpTask.fileName);
                    Glide.with(context).load(file.getPath()).into(coverView);

                    coverImages.remove(coverImages.get(position));
                    coverImages.add(position, webpTask);
                    dynamicIcon.setVisibility(View.INVISIBLE);
                } else {
                    ResManager.getInstance().enqueueFile(webpTask);

                    if (state == DownloadState.SUCCESS) {
                        final File file = ResManager.getInstance().getWidgetFile(downloadTask.fileName);
                        Glide.with(context).load(file.getPath()).into(coverView);
                    } else {
                        coverView.setImageBitmap(null);
                        ResManager.getInstance().enqueueFile(downloadTask);
                    }
                    dynamicIcon.setVisibility(View.VISIBLE);
                }

            } else {
                // Clearing the image keeps a recycled cell from showing another group's cover
                // while this one downloads.
                if (state == DownloadState.SUCCESS) {
                    final File file = ResManager.getInstance().getWidgetFile(downloadTask.fileName);
                    Glide.with(context).load(file.getPath()).into(coverView);
                } else {
                    coverView.setImageBitmap(null);
                    ResManager.getInstance().enqueueFile(downloadTask);
                }
                dynamicIcon.setVisibility(View.INVISIBLE);
            }

            // Runs on every full bind, so scrolling a group back into view marks it again.
            DataManager.getInstance().markGroupShown(groupId);

            // The listener is read at click time, while templateGroup and groupId are the ones
            // captured at this bind.
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onGroupClick(templateGroup, groupId);
                }
            });
        }

    }


    public interface Listener {
        void onGroupClick(TemplateGroup templateGroup, int groupId);
        void onFooterClick();
    }
}
