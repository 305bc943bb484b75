/*
 * Shows a grid of template covers, each cell sized to about half the screen width. A cell plays a
 * loading animation until its listcover jpg is on disk, and can show a lock badge. updateData
 * rebuilds coverList with one download task per id in the same order, and each bind reads the task
 * at its position. Taps go to the adapter itself, which maps the cell's position tag back to a
 * template id for OnItemClickListener.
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
import com.prilaren.instories.download.CoverItem;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.download.DownloadTask2;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.util.DisplayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TemplatesAdapter extends RecyclerView.Adapter<TemplatesAdapter.TemplateViewHolder> implements View.OnClickListener {

    private String name;
    private Context context;
    private boolean showLockFlag;
    private List<Integer> templateIds;
    private List<CoverItem> coverList;

    /**
     * coverList must exist before updateData runs, because updateData clears and refills it.
     */
    public TemplatesAdapter(Context context, List<Integer> templateIds, boolean showLockFlag) {
        this.context = context;
        this.templateIds = templateIds;
        this.showLockFlag = showLockFlag;
        coverList = new ArrayList<>();
        updateData(templateIds, showLockFlag);
    }

    public List<CoverItem> getCoverList() {
        return coverList;
    }

    @Override
    public void onBindViewHolder(@NonNull TemplateViewHolder holder, int position) {
        // The position tag is what onClick reads to find the tapped template.
        holder.itemView.setTag(position);
        holder.setData(position);
    }

    @NonNull
    @Override
    public TemplateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        // Width is half of (screen minus 20dp); height keeps a 181:333 ratio against half of
        // (screen minus 30dp). E.g. a 1080px screen where 20dp is 60px and 30dp is 90px gives
        // width 510 and height 495 * 333 / 181 ≈ 910.
        view.getLayoutParams().width = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(20)) / 2;
        view.getLayoutParams().height = (int) ((((DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(30)) / 2) * 333) / 181f);
        // One listener, the adapter, serves every cell; onClick tells cells apart by their tag.
        view.setOnClickListener(this);
        TemplateViewHolder viewholder = new TemplateViewHolder(view);
        return viewholder;
    }

    public void updateData(List<Integer> templateIds, boolean showLockFlag) {
        this.templateIds = templateIds;
        this.showLockFlag = showLockFlag;
        coverList.clear();
        // Ids [5, 9] yield tasks for listcover_thumbnail_5.jpg and listcover_thumbnail_9.jpg in
        // listcover_instories/, so each coverList index matches its templateIds index.
        for (int templateId : templateIds) {
            String jpgImageName = String.format("listcover_thumbnail_%s.jpg", templateId);
            DownloadTask2 imageConfig1 = new DownloadTask2("listcover_instories/", jpgImageName);

            coverList.add(imageConfig1);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return templateIds.size();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_mystory_view;
    }

    class TemplateViewHolder extends RecyclerView.ViewHolder {
        private LottieAnimationView loadingView;
        private ImageView coverImage;
        private ImageView lockFlag;

        public TemplateViewHolder(View view) {
            super(view);
            coverImage = view.findViewById(R.id.cover_image);
            lockFlag = view.findViewById(R.id.lock_flag);
            loadingView = view.findViewById(R.id.loading_view);
        }

        public void setData(int position) {
            // coverList must have been built by updateData for the current ids, since
            // getItemCount counts templateIds. The cast also
            // requires every entry, including any added through getCoverList, to be a
            // DownloadTask2.
            DownloadTask2 imageConfig1 = (DownloadTask2) coverList.get(position);

            coverImage.setVisibility(View.INVISIBLE);
            // Only SUCCESS stops the loading animation and shows the image; any other state plays
            // the animation and queues the file.
            DownloadState downloadState1 = ResManager.getInstance().downloadWidget(imageConfig1);
            if (downloadState1 == DownloadState.SUCCESS) {
                loadingView.cancelAnimation();
                loadingView.setVisibility(View.INVISIBLE);
                coverImage.setVisibility(View.VISIBLE);
                File file = ResManager.getInstance().getWidgetFile(imageConfig1.fileName);
                Glide.with(context).load(file.getPath()).into(coverImage);

            } else {
                loadingView.playAnimation();
                ResManager.getInstance().enqueueFile(imageConfig1);
            }
            // The lock badge follows showLockFlag as it stands at bind time.
            lockFlag.setVisibility(showLockFlag ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Relies on the tag set in onBindViewHolder; taps are ignored while no listener is set.
        int position = (int) view.getTag();
        if (onItemClickListener != null)
            onItemClickListener.onItemClick(templateIds.get(position));
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Only stores the flag without notifying, so cells already shown keep their badge until they
     * are bound again.
     */
    public void setLockVisible(boolean lockVisible) {
        this.showLockFlag = lockVisible;
    }


}
