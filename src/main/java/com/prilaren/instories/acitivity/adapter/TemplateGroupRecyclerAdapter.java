/*
 * Lists template groups as small cover thumbnails, with one selected position marked by an icon. A
 * full bind loads the cover (or queues its download) and sets the selection icon. Payload binds
 * update only one aspect: PAYLOAD_SELECTION toggles the icon, and PAYLOAD_COVER reloads the cover,
 * triggered through notifyData with a template id. Whether a group is dynamic, as reported by
 * TemplateManager, picks both the folder and the file name of its cover.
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
import com.prilaren.instories.R;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.download.FontRes;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.manager.TemplateManager;

import java.io.File;
import java.util.List;

public class TemplateGroupRecyclerAdapter extends RecyclerView.Adapter<TemplateGroupRecyclerAdapter.ViewHolder> {

    /**
     * Payload tags passed to notifyItemChanged so a row can be refreshed without rebuilding its
     * whole view.
     */
    private static final int PAYLOAD_SELECTION = 0;
    private static final int PAYLOAD_COVER = 1;

    private Context context;
    private List<Integer> templateIds;
    /**
     * Starts at 0, so the first row is shown as selected until setSelectedPosition changes it.
     */
    private int selectedPosition;
    private OnItemClickListener itemClickListener;

    public TemplateGroupRecyclerAdapter(Context context, List<Integer> templateIds, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.templateIds = templateIds;
        this.itemClickListener = onItemClickListener;

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setData(position);
        holder.itemView.setTag(position);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Only the first payload is read; with no payloads the row gets a full bind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            if (((Integer) payloads.get(0)).intValue() == PAYLOAD_SELECTION) {
                if (position == selectedPosition) {
                    holder.selectedIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.selectedIcon.setVisibility(View.INVISIBLE);
                }
            } else if (PAYLOAD_COVER == ((Integer) payloads.get(0)).intValue()) {
                // Same cover lookup as setData, except that a file still not downloaded is not
                // queued again and the current image is left in place.
                int id = templateIds.get(position);
                if(TemplateManager.getInstance().getTemplateGroup(id).isDynamic){
                    // Example for id 12: dynamic gives "dynamic_smallcover_thumbnail_12.jpg" under
                    // "small_cover/dynamic_instories/"; static gives
                    // "smallcover_thumbnail_12.webp" under "small_cover/static_instories/".
                    String coverFileName = String.format("dynamic_smallcover_thumbnail_%s.jpg", id);
                    FontRes fontRes = new FontRes("small_cover/dynamic_instories/", coverFileName);

                    DownloadState downloadState = ResManager.getInstance().downloadFontRes(fontRes);
                    if (downloadState == DownloadState.SUCCESS) {
                        File coverFile = ResManager.getInstance().getResFile("small_cover/dynamic_instories/", coverFileName);
                        Glide.with(context).load(coverFile.getPath()).into(holder.coverImage);
                    }
                }
                else{
                    String coverFileName = String.format("smallcover_thumbnail_%s.webp", id);
                    FontRes fontRes = new FontRes("small_cover/static_instories/", coverFileName);

                    DownloadState downloadState = ResManager.getInstance().downloadFontRes(fontRes);
                    if (downloadState == DownloadState.SUCCESS) {
                        File coverFile = ResManager.getInstance().getResFile("small_cover/static_instories/", coverFileName);
                        Glide.with(context).load(coverFile.getPath()).into(holder.coverImage);
                    }
                }

            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the layout resource id returned by getItemViewType, so it is inflated
        // directly.
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return templateIds == null ? 0 : templateIds.size();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.template_group_recycler_item;
    }

    /**
     * Sends two selection-only refreshes, one to clear the old row and one to mark the new row.
     * Selecting the current position does nothing.
     */
    public void setSelectedPosition(int position) {
        if (position == selectedPosition) {
            return;
        }
        int lastPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(lastPosition, PAYLOAD_SELECTION);
        notifyItemChanged(selectedPosition, PAYLOAD_SELECTION);
    }

    /**
     * Finds the first row holding templateId and reloads only its cover; ids not in the list are
     * ignored.
     */
    public void notifyData(int templateId) {
        int position = templateIds.indexOf(templateId);
        if (position < 0) {
            return;
        }
        notifyItemChanged(position, PAYLOAD_COVER);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverImage;
        private ImageView selectedIcon;

        public ViewHolder(View itemView) {
            super(itemView);

            coverImage = itemView.findViewById(R.id.iv_template);
            selectedIcon = itemView.findViewById(R.id.iv_selected);
        }

        public void setData(int position) {

            int id = templateIds.get(position);

            if(TemplateManager.getInstance().getTemplateGroup(id).isDynamic){
                String coverFileName = String.format("dynamic_smallcover_thumbnail_%s.jpg", id);
                FontRes fontRes = new FontRes("small_cover/dynamic_instories/", coverFileName);

                DownloadState downloadState = ResManager.getInstance().downloadFontRes(fontRes);
                if (downloadState == DownloadState.SUCCESS) {
                    File coverFile = ResManager.getInstance().getResFile("small_cover/dynamic_instories/", coverFileName);
                    Glide.with(context).load(coverFile.getPath()).into(coverImage);
                }
                else{
                    // The queued file shows only after the row is bound again, for example through
                    // notifyData.
                    ResManager.getInstance().enqueueFont(fontRes);
                }
            }
            else{
                String coverFileName = String.format("smallcover_thumbnail_%s.webp", id);
                FontRes fontRes = new FontRes("small_cover/static_instories/", coverFileName);

                DownloadState downloadState = ResManager.getInstance().downloadFontRes(fontRes);
                if (downloadState == DownloadState.SUCCESS) {
                    File coverFile = ResManager.getInstance().getResFile("small_cover/static_instories/", coverFileName);
                    Glide.with(context).load(coverFile.getPath()).into(coverImage);
                }
                else {
                    ResManager.getInstance().enqueueFont(fontRes);
                }
            }

            if (position == selectedPosition) {
                selectedIcon.setVisibility(View.VISIBLE);
            } else {
                selectedIcon.setVisibility(View.INVISIBLE);
            }

            // The listener captures the position at bind time and is replaced on every full bind.
            // A tap only reports the position; the selection changes only if the listener calls
            // setSelectedPosition.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(position);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
