/*
 * Fills a list of template cover cells, each sized to roughly half the screen width, with a
 * downloaded thumbnail and a lock badge. The constructor builds one DownloadTask2 per template in
 * list order, so thumbnails.get(i) belongs to templates.get(i). On each bind, setData loads the
 * thumbnail with Glide if ResManager reports it ready; otherwise it plays the Lottie loading
 * animation and queues the file. All cells share the adapter as click handler, which recovers the
 * position from the view tag.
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
import com.prilaren.instories.configmodel.SingleTemplate;
import com.prilaren.instories.download.CoverItem;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.download.DownloadTask2;
import com.prilaren.instories.fragment.adapter.OnItemClickListener;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.util.DisplayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MoreSelectAdapter extends RecyclerView.Adapter<MoreSelectAdapter.TemplateViewHolder>
        implements View.OnClickListener{

    private Context context;
    private List<SingleTemplate> templates;
    /**
     * Built once in the constructor, in the same order as templates; getThumbnails hands out this
     * same list, not a copy.
     */
    private List<CoverItem> thumbnails;
    private String tag;

    private OnItemClickListener itemClickListener;


    public MoreSelectAdapter(Context context, List<SingleTemplate> templates){
        this.context = context;
        this.templates = templates;
        this.tag = tag;
        thumbnails = new ArrayList<>();
        for(SingleTemplate t: templates){
            // For a templateId of 12 this gives listcover_thumbnail_12.jpg, fetched under the
            // listcover_instories/ prefix.
            String imgName = String.format("listcover_thumbnail_%s.jpg", t.templateId);
            DownloadTask2 task = new DownloadTask2("listcover_instories/", imgName);
            thumbnails.add(task);
        }
    }

    public List<CoverItem> getThumbnails(){ return thumbnails;}


    @Override
    public void onBindViewHolder(@NonNull TemplateViewHolder holder, int position) {
        // Stores the position for onClick; rewritten on each bind because recycled views move
        // between positions.
        holder.itemView.setTag(position);
        holder.setData(position);
    }

    @Override
    @NonNull
    public TemplateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        // Width is (screen - 20 dp) / 2 and height follows a 181:333 ratio of (screen - 30 dp) /
        // 2. On a 1080 px screen where 20 dp and 30 dp are 60 and 90 px, this gives 510 px wide
        // and 495 * 333 / 181 = 910 px tall after the int cast.
        view.getLayoutParams().width = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(20.0F)) / 2;
        view.getLayoutParams().height = (int) ((DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(30.0F)) / 2 * 333 / 181.0F);
        view.setOnClickListener(this);
        TemplateViewHolder holder = new TemplateViewHolder(view);
        return holder;
    }


    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The single view type is a layout id, which onCreateViewHolder inflates directly.
        return R.layout.item_mystory_view;
    }

    @Override
    public void onClick(View view) {
        int position = (int) view.getTag();

        if (this.itemClickListener != null) {
            this.itemClickListener.onItemClick(position);
        }
    }

    class TemplateViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverImage, lockFlag;
        private LottieAnimationView loadingView;
        private TextView idText;

        public TemplateViewHolder(View itemView) {
            super(itemView);
            coverImage =  itemView.findViewById(R.id.cover_image);
            lockFlag = itemView.findViewById(R.id.lock_flag);
            loadingView = itemView.findViewById(R.id.loading_view);
            idText = itemView.findViewById(R.id.templateId);
        }

        public void setData(int position) {
            if(position >= thumbnails.size()) return;

            DownloadTask2 task2 = (DownloadTask2) thumbnails.get(position);
            // The cover stays hidden unless the file is ready, so a recycled cell does not show
            // the previous item's picture.
            coverImage.setVisibility(View.INVISIBLE);
            // Only a SUCCESS result counts as ready. Any other state starts the loading animation
            // and hands the task to enqueueFile.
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

            boolean locked = false;
            String sku = templates.get(position).sku;
            // A null or empty sku means free. Any other sku is locked unless DataManager reports
            // it as a VIP product.
            if(sku != null && !sku.equals("") && !DataManager.getInstance().isVipProduct(sku)){
                locked = true;
            }
            lockFlag.setVisibility(locked ? View.VISIBLE : View.INVISIBLE);

            idText.setVisibility(View.INVISIBLE);

        }
    }
}
