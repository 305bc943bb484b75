/*
 * Shows a two-column grid of template covers, each loaded from a downloaded file, with a loading
 * animation while the file is still missing. One constructor builds cover file names from
 * thumbnail ids and the template type; the other reads cover names from groups looked up through
 * TemplateManager. Only one of thumbnailIds and templateIds is set, and getItemCount counts that
 * one, with covers built in the same order. The adapter itself is the click listener of every cell
 * and reports the position stored in the view's tag.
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

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.prilaren.instories.R;
import com.prilaren.instories.download.CoverItem;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.download.DownloadTask2;
import com.prilaren.instories.fragment.adapter.OnItemClickListener;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.util.DisplayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StoryDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private Context context;
    private List<Integer> thumbnailIds;
    private List<Integer> templateIds;
    private OnItemClickListener listener;
    private List<CoverItem> covers;
    private boolean unlocked;
    private String templateType;

    public StoryDetailAdapter(Context context, List<Integer> thumbnailIds, boolean unlocked, String templateType) {
        this.context = context;
        this.thumbnailIds = thumbnailIds;
        this.unlocked = unlocked;
        this.templateType = templateType;
        covers = new ArrayList<>();
        // The file name prefix follows the template type, falling back to listcover; for example,
        // id 7 with template_animated gives animated_thumbnail_7.jpg. Every name is placed under
        // listcover_instories/.
        for (Integer thumbnailId : thumbnailIds) {
            int id = thumbnailId;
            String imgName = String.format("listcover_thumbnail_%s.jpg", id);
            if (templateType.equalsIgnoreCase("template_highlight")) {
                imgName = String.format("highlight_thumbnail_%s.jpg", id);
            } else if (templateType.equalsIgnoreCase("template_animated")) {
                imgName = String.format("animated_thumbnail_%s.jpg", id);
            }

            covers.add(new DownloadTask2("listcover_instories/", imgName));
        }
    }

    public StoryDetailAdapter(Context context, List<Integer> templateIds, String templateType) {
        this.context = context;
        this.templateIds = templateIds;
        this.unlocked = false;
        this.templateType = templateType;
        covers = new ArrayList<>();
        // Each type uses a different TemplateManager lookup; an unmatched type leaves covers
        // empty, so setData draws nothing for any row.
        if (templateType.equalsIgnoreCase("template_normal")) {
            for (Integer templateId : templateIds) {
                String coverImage = TemplateManager.getInstance().getTemplateGroupByTemplateId(templateId).coverImage;
                covers.add(new DownloadTask2("listcover_instories/", coverImage));
            }
        } else if (templateType.equalsIgnoreCase("template_highlight")) {
            for (Integer templateId : templateIds) {
                String coverImage = TemplateManager.getInstance().getGroupByTemplateId(templateId).coverImage;
                covers.add(new DownloadTask2("listcover_instories/", coverImage));
            }
        } else if (templateType.equalsIgnoreCase("template_animated")) {
            for (Integer templateId : templateIds) {
                String coverImage = TemplateManager.getInstance().getHighlightGroupByTemplateId(templateId).coverImage;
                covers.add(new DownloadTask2("listcover_instories/", coverImage));
            }

        }
    }

    /**
     * Returns the adapter's own list, so changes made through it affect later binds.
     */
    public List<CoverItem> getCovers() {
        return covers;
    }

    /**
     * Stays null when the adapter was built from template ids.
     */
    public List<Integer> getThumbnailIds() {
        return thumbnailIds;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Nothing is notified, so visible cells keep their old lock state until they are rebound.
     */
    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    @Override
    public int getItemCount() {
        // Counts whichever list is set; when both or neither are set the grid is empty.
        if (thumbnailIds == null && templateIds != null)
            return templateIds.size();
        else if (thumbnailIds != null && templateIds == null)
            return thumbnailIds.size();
        else
            return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type, the layout id, which onCreateViewHolder inflates directly.
        return R.layout.item_mystory_view;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DetailViewHolder) {
            holder.itemView.setTag(position);
            ((DetailViewHolder) holder).setData(position);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the position from the last bind, so a cell that moved without being rebound
        // reports its old position.
        int position = (int) v.getTag();
        if (listener != null) {
            listener.onItemClick(position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        // Width is half of the screen width less 20dp, while height starts from half of the screen
        // width less 30dp, scaled by 333/181. With a 1080 px screen where dpToPx(20) is 60 and
        // dpToPx(30) is 90: width 510, height 495 × 333 / 181 ≈ 910.69, truncated to 910.
        view.getLayoutParams().width = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(20.0f)) / 2;
        view.getLayoutParams().height = (int) ((DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(30.0f)) / 2 * 333 / 181f);
        view.setOnClickListener(this);
        return new DetailViewHolder(view);
    }

    class DetailViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverView;
        private ImageView lockFlag;
        private TextView templateIdView;
        private LottieAnimationView loadingView;

        public DetailViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.cover_image);
            lockFlag = itemView.findViewById(R.id.lock_flag);
            loadingView = itemView.findViewById(R.id.loading_view);
            templateIdView = itemView.findViewById(R.id.templateId);
        }

        public void setData(int position) {
            // Guards rows that have no cover entry, as when the template type matched no branch.
            if (position >= covers.size()) {
                return;
            }
            DownloadTask2 downloadTask2 = (DownloadTask2) covers.get(position);
            // Hidden first so a recycled cell doesn't show its previous cover until this row's
            // file is loaded.
            coverView.setVisibility(View.INVISIBLE);

            // A missing file starts the loading animation and queues the download; the cover
            // appears only when the row is bound again after the download finishes.
            if (ResManager.getInstance().downloadWidget(downloadTask2) != DownloadState.SUCCESS) {
                loadingView.playAnimation();
                ResManager.getInstance().enqueueFile(downloadTask2);
            } else {
                loadingView.cancelAnimation();
                loadingView.setVisibility(View.INVISIBLE);

                coverView.setVisibility(View.VISIBLE);
                final File file = ResManager.getInstance().getWidgetFile(downloadTask2.fileName);
                Glide.with(context).load(file.getPath()).into(coverView);
            }

            // The lock flag is shown only when the flag passed in is set.
            lockFlag.setVisibility(unlocked ? View.VISIBLE : View.INVISIBLE);
            // The template id label is hidden for every row.
            templateIdView.setVisibility(View.INVISIBLE);
        }

    }
}
