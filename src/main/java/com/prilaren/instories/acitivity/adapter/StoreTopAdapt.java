/*
 * Shows a fixed row of five promotional banners, each with a title and an image downloaded from
 * "pro_video/". `titles` sets the item count, and `bannerNames` (and the `bannerFiles` tasks built
 * from it) must line up with it by index. Clicking any banner calls the same callback without its
 * position.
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
import com.prilaren.instories.download.CoverItem;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.download.DownloadTask2;
import com.prilaren.instories.manager.ResManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StoreTopAdapt extends RecyclerView.Adapter {

    /**
     * Index i of titles pairs with index i of bannerNames and bannerFiles, so the arrays must stay
     * the same length.
     */
    private String[] titles = new String[]{"1000+ Templates", "300+ Highlight Icons", "100+ Animated Story", "100+ Filters", "30+ FX"};
    private String[] bannerNames = new String[]{"banner_top_1.jpg", "banner_top_2.jpg", "banner_top_3.jpg", "banner_top_4.jpg", "banner_top_5.jpg"};
    private Context context;
    private OnBannerClickListener listener;

    private List<CoverItem> bannerFiles;

    public StoreTopAdapt(Context context, OnBannerClickListener listener) {
        this.context = context;
        this.listener = listener;
        bannerFiles = new ArrayList<>();
        bannerFiles.clear();
        for (String name : bannerNames) {
            CoverItem item = new DownloadTask2("pro_video/", name);
            bannerFiles.add(item);
        }
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setTag(position);
        BannerViewHolder bannerHolder = (BannerViewHolder) holder;
        bannerHolder.setData(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_store_top_content, parent, false);
        // The callback gets no position, so every banner behaves the same when clicked.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBannerClick();
                }
            }
        });
        return new BannerViewHolder(view);
    }


    class BannerViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private ImageView imageView;

        public BannerViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.name);
            imageView = itemView.findViewById(R.id.image);
        }

        public void setData(int position) {
            titleText.setText(titles[position]);

            DownloadTask2 item = (DownloadTask2) bannerFiles.get(position);
            // The image stays hidden until its banner file has downloaded; if it is missing, it is
            // queued and appears on a later bind.
            imageView.setVisibility(View.INVISIBLE);
            if (ResManager.getInstance().downloadWidget(item) != DownloadState.SUCCESS) {
                ResManager.getInstance().enqueueFile(item);
            } else {
                imageView.setVisibility(View.VISIBLE);
                File f = ResManager.getInstance().getWidgetFile(item.fileName);
                Glide.with(context).load(f.getPath()).into(imageView);
            }
        }
    }

    public interface OnBannerClickListener {
        void onBannerClick();
    }
}
