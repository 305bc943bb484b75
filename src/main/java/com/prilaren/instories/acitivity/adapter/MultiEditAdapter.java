/*
 * Drives a list of cells built around template ids. Position 0 is a More setting cell, positions 1
 * to n show the n templates, n + 1 is an Add cell and n + 2 is a Manage cell. getItemCount
 * recomputes manageIndex as n + 2. getItemViewType, onBindViewHolder and onClick all classify
 * positions against it, so the count has to be read before any of them. updateData replaces the
 * ids, rebuilds one thumbnail task per id and refreshes every cell. Clicks go to ActionListener,
 * and a template click also moves the selection flag.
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
import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.download.CoverItem;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.download.DownloadTask2;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.manager.TemplateManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MultiEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener{

    private Context context;
    private List<Integer> templateIds;
    /**
     * Adapter position of the Manage cell, set only inside getItemCount; the Add cell sits just
     * before it.
     */
    private int manageIndex;
    /**
     * Index into templateIds, not an adapter position; it is cell i + 1 that shows the selection
     * flag.
     */
    private int selectedIndex = 0;
    private List<CoverItem> thumbnails;
    private boolean editMode;

    private ActionListener listener;

    public MultiEditAdapter(Context context, List<Integer> ids, boolean editMode, ActionListener listener){
        thumbnails = new ArrayList<>();
        this.context = context;
        this.templateIds = ids;
        this.editMode = editMode;
        this.listener = listener;
    }

    public List<CoverItem> getThumbnails(){ return thumbnails;}


    @Override
    public int getItemViewType(int position) {
        // With 3 ids, manageIndex is 5. Positions 0 and 5 use the setting layout, 4 uses the add
        // layout, and 1 to 3 use the template layout.
        if(position == manageIndex || position == 0) return R.layout.item_multi_edit_setting_view;
        if(position == manageIndex - 1)
            return R.layout.item_multi_edit_add_view;
        else
            return R.layout.item_multi_edit_view;
    }

    public void updateData(List<Integer> ids, boolean editMode, int selectedIndex){
        this.editMode = editMode;
        this.templateIds = ids;
        this.selectedIndex = selectedIndex;
        // Thumbnails start empty and are rebuilt here in id order, so thumbnails.get(i) matches
        // templateIds.get(i), the index template cells bind with.
        thumbnails.clear();
        for(int id: ids){
            String imgName = String.format("listcover_thumbnail_%s.jpg", id);
            DownloadTask2 task = new DownloadTask2("listcover_instories/", imgName);
            thumbnails.add(task);
        }

        notifyDataSetChanged();
    }

    public void setSelectedIndex(int selectedIndex){
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setTag(position);
        // The Add cell has nothing to bind. Template cells subtract one to turn the adapter
        // position into a list index.
        if(position == manageIndex || position == 0){
            SettingViewHolder viewHolder = (SettingViewHolder) holder;
            viewHolder.setData(position);
        }
        else if(position != manageIndex - 1){
            TemplateViewHolder viewHolder = (TemplateViewHolder) holder;
            viewHolder.setData(position - 1);
        }
    }



    @Override
    public int getItemCount() {
        manageIndex = templateIds.size() + 2;
        return templateIds.size() + 3;
    }


    @Override
    public void onClick(View view) {
        int position = (int) view.getTag();
        if(position == manageIndex){
            if(listener != null)listener.onManageClick();
        }
        else if(position == 0){
            if(listener != null) listener.onMoreClick();
        }
        else if(position == manageIndex - 1){
            if(listener != null)listener.onAddClick();
        }
        else{
            // Position 2, for example, selects index 1 and reports templateIds.get(1) together
            // with that index.
            selectedIndex = position - 1;
            if(listener != null)listener.onTemplateClick(templateIds.get(selectedIndex), selectedIndex);
        }
        // Runs after every kind of click so the selection flag is redrawn across all cells.
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        view.setOnClickListener(this);
        // The view type is the layout id from getItemViewType, so the inflated layout decides
        // which holder wraps it.
        if(viewType == R.layout.item_multi_edit_setting_view)
            return new SettingViewHolder(view);
        else if(viewType == R.layout.item_multi_edit_add_view)
            return new AddViewHolder(view);
        return new TemplateViewHolder(view);
    }

     class TemplateViewHolder extends RecyclerView.ViewHolder {

        private ImageView featureFlag, lockFlag;
        private LottieAnimationView loadingView;
        private ImageView selectFlag;
        private ImageView templateImage;

        public TemplateViewHolder(View itemView) {
            super(itemView);
            templateImage = itemView.findViewById(R.id.template_image);
            featureFlag = itemView.findViewById(R.id.feature_flag);
            lockFlag = itemView.findViewById(R.id.lock_flag);
            selectFlag = itemView.findViewById(R.id.select_flag);
            loadingView = itemView.findViewById(R.id.loading_view);


        }

        /**
         * Receives the list index already shifted by onBindViewHolder. It uses that index for
         * thumbnails, templateIds and the selectedIndex comparison.
         */
        public void setData(int position) {

            DownloadTask2 task2 = (DownloadTask2) thumbnails.get(position);
            templateImage.setVisibility(View.INVISIBLE);
            boolean cached = ResManager.getInstance().downloadWidget(task2) == DownloadState.SUCCESS;
            if(!cached){
                loadingView.playAnimation();
                ResManager.getInstance().enqueueFile(task2);
            }
            else{
                loadingView.cancelAnimation();
                loadingView.setVisibility(View.INVISIBLE);
                templateImage.setVisibility(View.VISIBLE);
                File img = ResManager.getInstance().getWidgetFile(task2.fileName);
                com.bumptech.glide.Glide.with(context).load(img.getPath()).into(templateImage);

            }

            // The lock comes from the template's group. No group, or a null or empty product id,
            // leaves the cell unlocked; any other id locks it unless DataManager reports it as
            // VIP.
            TemplateGroup group = TemplateManager.getInstance().getTemplateGroupByTemplateId(templateIds.get(position));
            boolean locked = false;
            String sku = group != null ? group.productIdentifier : null;
            if(group != null && sku != null && !sku.equals("") && !DataManager.getInstance().isVipProduct(sku)){
                locked = true;
            }
            lockFlag.setVisibility(locked ? View.VISIBLE : View.INVISIBLE);

            selectFlag.setVisibility(selectedIndex == position ? View.VISIBLE : View.INVISIBLE);

            // In edit mode only the first template carries the feature flag.
            if(editMode && position == 0) {
                featureFlag.setVisibility(View.VISIBLE);
            }
            else{
                featureFlag.setVisibility(View.INVISIBLE);
            }


        }
    }

    class SettingViewHolder extends RecyclerView.ViewHolder {
        private ImageView settingIcon;
        private TextView settingText;

        public SettingViewHolder(View itemView) {
            super(itemView);
            settingText = itemView.findViewById(R.id.setting_text);
            settingIcon = itemView.findViewById(R.id.setting_icon);

        }

        /**
         * Gets the raw adapter position, unlike the template holder, so it can compare against 0
         * and manageIndex.
         */
        public void setData(int position) {
            if(position == manageIndex){
                settingText.setText("Manage");
                settingIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_manage));
            }
            if(position == 0){
                settingText.setText("More");
                settingIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_shop));
            }
        }
    }


    class AddViewHolder extends RecyclerView.ViewHolder{

        public AddViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Each cell kind maps to one callback; onClick checks for a null listener before every call.
     */
    public interface ActionListener{
        void onTemplateClick(int templateId, int index);
        void onAddClick();
        void onManageClick();
        void onMoreClick();
    }
}
