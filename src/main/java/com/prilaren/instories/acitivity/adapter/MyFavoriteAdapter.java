/*
 * Shows favorite templates as cover cells sized to roughly half the screen width, each with a lock
 * badge. In select mode, chosen items also get a delete mask. Thumbnail tasks are built one per
 * template in list order, both in the constructor and in setDatas, and a templateType of 200
 * switches to the highlight thumbnail name. In select mode a click toggles the template in
 * selectedTemplates and redraws that cell. Every click is then reported to FavoriteClickListener
 * with the current mode.
 */
package com.prilaren.instories.acitivity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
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

public class MyFavoriteAdapter extends RecyclerView.Adapter<MyFavoriteAdapter.FavoriteViewHolder>
        implements View.OnClickListener{

    private Context context;
    private List<FavoriteTemplate> templates;
    private List<CoverItem> thumbnails;
    /**
     * Templates chosen in select mode. Membership uses List.contains, so it follows
     * FavoriteTemplate's equals; getSelectedTemplates returns this same list.
     */
    private List<FavoriteTemplate> selectedTemplates = new ArrayList<>();
    private FavoriteClickListener listener;
    private boolean selectMode = false;


    public MyFavoriteAdapter(Context context, List<FavoriteTemplate> templates){
        this.context = context;
        this.templates = templates;
        this.thumbnails = new ArrayList<>();
        for(FavoriteTemplate t: templates){
            String imgName = String.format("listcover_thumbnail_%s.jpg", t.templateId);
            // For id 7 this gives listcover_thumbnail_7.jpg, or highlight_thumbnail_7.jpg when
            // templateType is 200; both are fetched under listcover_instories/.
            if(t.templateType == 200){
                imgName = String.format("highlight_thumbnail_%s.jpg", t.templateId);
            }
            DownloadTask2 task = new DownloadTask2("listcover_instories/", imgName);
            thumbnails.add(task);
        }

    }

    public List<CoverItem> getThumbnails(){ return thumbnails;}

    public List<FavoriteTemplate> getSelectedTemplates(){
        return selectedTemplates;
    }


    @Override
    public int getItemCount() {
        return templates.size();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_mystory_view;
    }

    public boolean isSelectMode(){
        return selectMode;
    }

    @Override
    public void onBindViewHolder(@NonNull FavoriteViewHolder holder, int position) {
        FavoriteTemplate template = templates.get(position);
        holder.itemView.setTag(position);
        holder.setData(position);
    }

    @Override
    @NonNull
    public FavoriteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        view.getLayoutParams().width = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(20.0F)) / 2;
        view.getLayoutParams().height = (int) ((DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(30.0F)) / 2 * 333 / 181.0F);
        view.setOnClickListener(this);
        return new FavoriteViewHolder(view);
    }

    /**
     * Turning the mode off empties the selection. No cell is redrawn here, so the caller must
     * refresh the views for masks to appear or vanish.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        if(!selectMode){
            selectedTemplates.clear();
        }
    }

    public void setFavoriteClickListener(FavoriteClickListener clickListener){
        this.listener = clickListener;
    }

    @Override
    public void onClick(View view) {
        int position = (int) view.getTag();

        FavoriteTemplate template = templates.get(position);

        // A click on an already selected template removes it, so each click flips its state; only
        // this cell is redrawn.
        if(selectMode){
            if(selectedTemplates.contains(template)) selectedTemplates.remove(template);
            else selectedTemplates.add(template);
            notifyItemChanged(position);
        }

        // Called for every click in both modes with no null check, so a listener must be set
        // before the first click.
        listener.onItemClick(template, selectMode);
    }

    /**
     * Replaces the list and rebuilds thumbnails with the constructor's naming. It sends no change
     * notice, so the caller has to refresh the adapter.
     */
    public void setDatas(List<FavoriteTemplate> templates){
        this.templates = templates;
        this.thumbnails.clear();
        for(FavoriteTemplate t: templates){
            String imgName = String.format("listcover_thumbnail_%s.jpg", t.templateId);
            if(t.templateType == 200){
                imgName = String.format("highlight_thumbnail_%s.jpg", t.templateId);
            }
            DownloadTask2 task = new DownloadTask2("listcover_instories/", imgName);
            this.thumbnails.add(task);
        }
    }

    public interface FavoriteClickListener{
        void onItemClick(FavoriteTemplate template, boolean selectMode);
    }

     class FavoriteViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverImage, lockFlag;
        private View deleteMask;
        private ImageView deleteFlag;
        private LottieAnimationView loadingView;
        private View lastView;

        public FavoriteViewHolder(View itemView) {
            super(itemView);
            coverImage =  itemView.findViewById(R.id.cover_image);
            lockFlag = itemView.findViewById(R.id.lock_flag);
            deleteMask = itemView.findViewById(R.id.delete_mask);
            deleteFlag = itemView.findViewById(R.id.delete_flag);
            lastView = itemView.findViewById(R.id.last_view);
            loadingView = itemView.findViewById(R.id.loading_view);
            // Each new holder starts with the loading view hidden and stopped.
            loadingView.setVisibility(View.INVISIBLE);
            loadingView.cancelAnimation();

        }

        public void setData(int position) {
            DownloadTask2 task2 = (DownloadTask2) thumbnails.get(position);
            // The cover stays hidden unless the thumbnail is ready. Only a SUCCESS from
            // downloadWidget loads it with Glide; any other state plays the loading animation and
            // queues the task.
            coverImage.setVisibility(View.INVISIBLE);
            boolean cached = ResManager.getInstance().downloadWidget(task2) == DownloadState.SUCCESS;
            if(!cached){
                loadingView.playAnimation();
                ResManager.getInstance().enqueueFile(task2);
            }
            else{
                loadingView.cancelAnimation();
                loadingView.setVisibility(View.INVISIBLE);
                coverImage.setVisibility(View.VISIBLE);
                File img = ResManager.getInstance().getWidgetFile(task2.fileName);
                com.bumptech.glide.Glide.with(context).load(img.getPath()).into(coverImage);

            }

            String title = templates.get(position).groupName;
            // Finds the group by the favorite's group name, first among template groups and then
            // among highlight groups.
            TemplateGroup templateGroup = TemplateManager.getInstance().getTemplateGroupByName(title);
            if(templateGroup == null){
                templateGroup = TemplateManager.getInstance().getHighlightGroupByName(title);
            }

            boolean locked = false;

            String sku = templateGroup != null ? templateGroup.productIdentifier : null;
            // A found group with a non-empty product id is locked unless DataManager reports it as
            // a VIP product.
            if(templateGroup != null && sku != null && !sku.equals("") && !DataManager.getInstance().isVipProduct(sku)){
                locked = true;
            }
            lockFlag.setVisibility(locked ? View.VISIBLE : View.INVISIBLE);

            // Mask and flag appear only on selected templates in select mode, so leaving the mode
            // hides them on the next bind.
            if(selectMode && selectedTemplates.contains(templates.get(position))) {
                deleteMask.setVisibility(View.VISIBLE);
                deleteFlag.setVisibility(View.VISIBLE);
            } else {
                deleteMask.setVisibility(View.INVISIBLE);
                deleteFlag.setVisibility(View.INVISIBLE);
            }

            // With 5 favorites, only position 4 shows the extra view, and only in select mode. It
            // is GONE elsewhere so it takes no space.
            if(position == templates.size() - 1 && selectMode){
                lastView.setVisibility(View.VISIBLE);
            }
            else
                lastView.setVisibility(View.GONE);
        }
    }
}
