/*
 * Binds one grid cell per template id of a StoryCategory. Each cell shows the size of that id's
 * TemplateGroup and a cover thumbnail fetched through ResManager. Each bind hides the cover, asks
 * ResManager.downloadWidget for the file's state, and shows the image with Glide only on SUCCESS.
 * Dynamic groups try a webp cover first and fall back to a jpg, keeping the dynamic icon visible
 * unless the webp is ready; static groups use only the jpg. A full bind (setData) also queues
 * missing files and wires the click, while a payload bind sent by notifyData goes through
 * updateCover, which only re-checks the files.
 */
package com.prilaren.instories.fragment.adapter;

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
import com.prilaren.instories.configmodel.StoryCategory;
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.download.DownloadTask2;
import com.prilaren.instories.download.ImageConfig;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.manager.TemplateManager;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TemplateGroupAdapter extends RecyclerView.Adapter<TemplateGroupAdapter.Viewholder> {

    private Context context;
    private StoryCategory category;
    private int sourceType;
    private List<Integer> templateIds;

    private Set<Integer> selectedIds = new HashSet<>();

    /**
     * The adapter keeps the category's own templateIds list, not a copy, so getItemCount and every
     * bind follow whatever that list holds.
     */
    public TemplateGroupAdapter(Context context, StoryCategory category, int sourceType) {
        this.context = context;
        this.category = category;
        this.templateIds = category.templateIds;
        this.sourceType = sourceType;
    }

    @Override
    public void onBindViewHolder(@NonNull Viewholder holder, int position) {
        holder.setData(position);
    }

    @Override
    public void onBindViewHolder(@NonNull Viewholder holder, int position, @NonNull List<Object> payloads) {
        // An ordinary bind arrives with an empty payload list. A non-empty one, as produced by
        // notifyData, refreshes only the cover and keeps the count text and click listener from
        // the last full bind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            holder.updateCover(position);
        }
    }


    @Override
    public int getItemCount() {
        return templateIds.size();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_template_group_recycler;
    }

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        Viewholder viewholder = new Viewholder(view);
        return viewholder;
    }

    protected class Viewholder extends RecyclerView.ViewHolder {
        private ImageView coverImage;
        private TextView templateNumText;
        private ImageView dynamicIcon;
        private TextView templateIdText;

        public Viewholder(View view) {
            super(view);
            coverImage = view.findViewById(R.id.iv_cover);
            templateNumText = view.findViewById(R.id.tv_group_template_num);
            dynamicIcon = view.findViewById(R.id.iv_dynamic_icon);
            templateIdText = view.findViewById(R.id.tv_template_id);
        }

        /**
         * Payload-only refresh that repeats setData's cover lookup but never calls enqueueFile, so
         * it only picks up files that are already on disk.
         */
        public void updateCover(int position) {
            int templateId = templateIds.get(position);
            TemplateGroup templateGroup = TemplateManager.getInstance().getTemplateGroup(templateId);
            if (templateGroup.isDynamic) {
                // For template 12 the covers are webp_dynamic_listcover_thumbnail_12.webp and, as
                // fallback, dynamic_listcover_thumbnail_12.jpg, both in
                // dynamic_listcover_instories/.
                String jpgImageName = String.format("dynamic_listcover_thumbnail_%s.jpg", templateId);
                String imageName = String.format("webp_dynamic_listcover_thumbnail_%s.webp", templateId);
                ImageConfig imageConfig = new ImageConfig("dynamic_listcover_instories/", imageName);
                imageConfig.sourceType = sourceType;
                imageConfig.position = position;

                // The cover stays hidden unless a downloaded file is found, so a recycled view
                // shows nothing rather than an image from its previous position.
                coverImage.setVisibility(View.INVISIBLE);
                DownloadState downloadState = ResManager.getInstance().downloadWidget(imageConfig);
                if (downloadState == DownloadState.SUCCESS) {
                    coverImage.setVisibility(View.VISIBLE);
                    File file = ResManager.getInstance().getWidgetFile(imageConfig.fileName);
                    Glide.with(context).load(file.getPath()).into(coverImage);
                    // The webp cover is present, so the dynamic marker is hidden.
                    dynamicIcon.setVisibility(View.INVISIBLE);
                } else {
                    DownloadTask2 imageConfig1 = new ImageConfig("dynamic_listcover_instories/", jpgImageName);

                    coverImage.setVisibility(View.INVISIBLE);
                    DownloadState downloadState1 = ResManager.getInstance().downloadWidget(imageConfig1);
                    if (downloadState1 == DownloadState.SUCCESS) {
                        coverImage.setVisibility(View.VISIBLE);
                        File file = ResManager.getInstance().getWidgetFile(imageConfig1.fileName);
                        Glide.with(context).load(file.getPath()).into(coverImage);

                    }

                    // The marker shows whenever the webp is not ready, whether or not the jpg was
                    // found.
                    dynamicIcon.setVisibility(View.VISIBLE);
                }
            } else {
                // Static groups have a single jpg cover in listcover_instories/. The dynamic
                // marker is left as the last full bind set it.
                String jpgImageName = String.format("listcover_thumbnail_%s.jpg", templateId);
                DownloadTask2 imageConfig1 = new ImageConfig("listcover_instories/", jpgImageName);

                coverImage.setVisibility(View.INVISIBLE);
                DownloadState downloadState1 = ResManager.getInstance().downloadWidget(imageConfig1);
                if (downloadState1 == DownloadState.SUCCESS) {
                    coverImage.setVisibility(View.VISIBLE);
                    File file = ResManager.getInstance().getWidgetFile(imageConfig1.fileName);
                    Glide.with(context).load(file.getPath()).into(coverImage);

                }

            }

        }

        /**
         * Full bind that sets the template count, resolves the cover and queues any missing cover
         * files, then installs the click handler for this position's template id.
         */
        public void setData(int position) {
            int templateId = templateIds.get(position);
            TemplateGroup templateGroup = TemplateManager.getInstance().getTemplateGroup(templateId);
            // The badge is the number of templates in the group, e.g. "4" for a group of four ids.
            templateNumText.setText(String.valueOf(templateGroup.templateIds.size()));
            if (templateGroup.isDynamic) {
                String jpgImageName = String.format("dynamic_listcover_thumbnail_%s.jpg", templateId);
                String imageName = String.format("webp_dynamic_listcover_thumbnail_%s.webp", templateId);
                ImageConfig imageConfig = new ImageConfig("dynamic_listcover_instories/", imageName);
                imageConfig.sourceType = sourceType;
                imageConfig.position = position;

                coverImage.setVisibility(View.INVISIBLE);
                DownloadState downloadState = ResManager.getInstance().downloadWidget(imageConfig);
                if (downloadState == DownloadState.SUCCESS) {
                    coverImage.setVisibility(View.VISIBLE);
                    File file = ResManager.getInstance().getWidgetFile(imageConfig.fileName);
                    Glide.with(context).load(file.getPath()).into(coverImage);
                    dynamicIcon.setVisibility(View.INVISIBLE);
                } else {
                    // The webp is queued for download while the jpg is still tried for the current
                    // bind.
                    ResManager.getInstance().enqueueFile(imageConfig);
                    ImageConfig imageConfig1 = new ImageConfig("dynamic_listcover_instories/", jpgImageName);
                    imageConfig1.sourceType = sourceType;
                    imageConfig1.position = position;

                    coverImage.setVisibility(View.INVISIBLE);
                    DownloadState downloadState1 = ResManager.getInstance().downloadWidget(imageConfig1);
                    if (downloadState1 == DownloadState.SUCCESS) {
                        coverImage.setVisibility(View.VISIBLE);
                        File file = ResManager.getInstance().getWidgetFile(imageConfig1.fileName);
                        Glide.with(context).load(file.getPath()).into(coverImage);

                    } else {
                        // Neither cover is on disk yet, so both are now queued.
                        ResManager.getInstance().enqueueFile(imageConfig1);
                    }
                    dynamicIcon.setVisibility(View.VISIBLE);
                }
            } else {
                String jpgImageName = String.format("listcover_thumbnail_%s.jpg", templateId);
                ImageConfig imageConfig1 = new ImageConfig("listcover_instories/", jpgImageName);
                imageConfig1.sourceType = sourceType;
                imageConfig1.position = position;

                coverImage.setVisibility(View.INVISIBLE);
                DownloadState downloadState1 = ResManager.getInstance().downloadWidget(imageConfig1);
                if (downloadState1 == DownloadState.SUCCESS) {
                    coverImage.setVisibility(View.VISIBLE);
                    File file = ResManager.getInstance().getWidgetFile(imageConfig1.fileName);
                    Glide.with(context).load(file.getPath()).into(coverImage);

                } else {
                    ResManager.getInstance().enqueueFile(imageConfig1);
                }
                // GONE rather than INVISIBLE, so static cells do not reserve the marker's space.
                dynamicIcon.setVisibility(View.GONE);
            }

            // The handler captures templateId and re-reads the group at click time.
            // setOnGroupClickListener must be called before any cell is tapped, because the
            // listener is used without a null check.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TemplateGroup group = TemplateManager.getInstance().getTemplateGroup(templateId);

                    onGroupClickListener.onGroupClick(group, templateId);


                    // Each tap logs two events: one naming the category, and one naming the
                    // template id and group name.
                    Analytics.logEditPageEvent("首页_分类" + category.categoryName + "_点击");
                    Analytics.logEditPageEvent("首页_模板" + templateId + "_组" + group.groupName + "_点击");
                }
            });
        }
    }


    private OnGroupClickListener onGroupClickListener;

    public void setOnGroupClickListener(OnGroupClickListener onGroupClickListener) {
        this.onGroupClickListener = onGroupClickListener;
    }

    /**
     * The argument is passed to notifyItemChanged as the adapter position. The non-null payload
     * makes that rebind go through updateCover instead of setData; e.g. notifyData(3) refreshes
     * only the cover at position 3.
     */
    public void notifyData(int templateId) {
        notifyItemChanged(templateId, new Object());

    }


    /**
     * Receives the tapped cell's TemplateGroup together with the template id that cell was bound
     * to.
     */
    public interface OnGroupClickListener {
        void onGroupClick(TemplateGroup group, int targetTemplateId);
    }
}
