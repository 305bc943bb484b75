/*
 * Binds stickers into square cells and lets the user pick one. Each bind checks two downloads
 * through ResManager: the small thumbnail, which is queued with its cell position when missing,
 * and the full sticker image, which shows a spinner while in progress. When a thumbnail finishes,
 * the bus handler rebinds just that position with the NOTIFY_LOAD_IMAGE payload, which reloads
 * only the image. A tap reports the sticker and whether its full image is ready, and queues the
 * download if it had failed.
 */
package com.prilaren.instories.panels.stickerpanel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prilaren.instories.panels.BusWhileInWindow;
import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.Sticker;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.download.DownloadTask2;
import com.prilaren.instories.download.StickerThumbTask;
import com.prilaren.instories.event.HighlightStickerThumbDownloadEvent;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.util.DisplayUtils;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Grid of stickers, one per cell. It is on the default EventBus while its list is in a window, so
 * finished thumbnail downloads can refresh their cell.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StcikerViewHolder> implements View.OnClickListener {

    /**
     * This is the payload tag for partial rebinds. The first payload is cast to int, and only this
     * value triggers the image reload.
     */
    private static final int NOTIFY_LOAD_IMAGE = 0;

    private Context context;
    private List<Sticker> datas;
    /**
     * Holds the stickerImage of the chosen sticker. A cell whose stickerImage matches it, ignoring
     * case, shows the tick.
     */
    private String selectName = "";

    private StickerItemClickListener itemClickListener;

    public StickerAdapter(Context context, List<Sticker> stickers, StickerItemClickListener itemClickListener) {
        this.context = context;
        this.datas = stickers;
        this.itemClickListener = itemClickListener;
    }

    /**
     * bind and unbind are paired with the attach and detach callbacks below.
     */
    private final BusWhileInWindow busBinding = new BusWhileInWindow(this);

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        busBinding.bind(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        busBinding.unbind(recyclerView);
    }

    private void notifyData(int pos) {
        notifyItemChanged(pos,NOTIFY_LOAD_IMAGE);
    }


    /**
     * Without a listener the tap is ignored entirely and selectName is not updated. No rebind
     * happens here, so the tick moves only on a later bind or on setSelectName.
     */
    private void selectSticker(int pos) {
        if (itemClickListener == null) {
            return;
        }

        Sticker sticker = datas.get(pos);
        selectName = sticker.stickerImage;
        DownloadTask2 task = new DownloadTask2("highlightsticker/",selectName);
        // If the state is ING, the result is false and nothing is queued. If it is FAIL, the task
        // is queued and the result is false. Any other state, such as SUCCESS, leaves the result
        // true.
        boolean downloadSuccess = true;
        DownloadState state = ResManager.getInstance().downloadWidget(task);
        if(state==DownloadState.ING){
            downloadSuccess = false;
        }else if(state==DownloadState.FAIL){
            ResManager.getInstance().enqueueFile(task);
            downloadSuccess = false;
        }
        itemClickListener.onItemClick(sticker,downloadSuccess);

    }


    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public void onBindViewHolder(StcikerViewHolder holder, int position) {
        Sticker sticker = datas.get(position);
        holder.itemView.setTag(position);
        holder.setData(sticker, position);
    }


    @Override
    public void onBindViewHolder(@NonNull StcikerViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Empty payloads mean a full rebind. Otherwise only the first payload is examined.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        }else{
            int type = (int)payloads.get(0);
            if(type == NOTIFY_LOAD_IMAGE){
                holder.notifyLoadImage(datas.get(position));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int pos = (int) v.getTag();
        selectSticker(pos);
    }

    @NonNull
    @Override
    public StickerAdapter.StcikerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sticker, parent, false);
        // Cells are square and a fifth of the screen wide, so on a 1080 px screen each is 216 px
        // and five fit across.
        view.getLayoutParams().width = DisplayUtils.getScreenWidth()/5;
        view.getLayoutParams().height = DisplayUtils.getScreenWidth()/5;
        view.setOnClickListener(this);
        return new StcikerViewHolder(view);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveHighlightStickerThumbDownloadEvent(HighlightStickerThumbDownloadEvent event) {
        // Only successful downloads whose target is a StickerThumbTask carry a cell position, and
        // every other event is ignored.
        if(event.state == DownloadState.SUCCESS){
            Object data = event.target;
            if(data instanceof StickerThumbTask){
                StickerThumbTask task = (StickerThumbTask)data;
                notifyData(task.position);
            }
        }
    }

    public class StcikerViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private ImageView ivSticker;
        private ImageView selectFlag;
        private ProgressBar downloadProgressBar;
        private TextView name;

        public StcikerViewHolder(View view) {
            super(view);
            this.view = view;
            ivSticker = view.findViewById(R.id.iv_sticker);
            selectFlag= view.findViewById(R.id.select_flag);
            downloadProgressBar = view.findViewById(R.id.downloading_progress);
            name = view.findViewById(R.id.name);
        }

        /**
         * Checks the thumbnail state again rather than trusting the event, and loads it through
         * Glide only on SUCCESS. The tick and the spinner are left untouched.
         */
        public void notifyLoadImage(Sticker sticker) {
            StickerThumbTask task = new StickerThumbTask("highlight/sticker_thumb_instories/", sticker.thumb);
            DownloadState state = ResManager.getInstance().downloadTemplateRes(task);
            if (state == DownloadState.SUCCESS) {
                File file = ResManager.getInstance().getResFile("highlight/sticker_thumb_instories/", sticker.thumb);
                Glide.with(context)
                        .load(file.getPath())
                        .into(ivSticker);
            }
        }

        public void setData(Sticker sticker,int pos) {
            // A null entry keeps its slot as an invisible cell, so the positions of later cells do
            // not shift.
            if(sticker == null){
                view.setVisibility(View.INVISIBLE);
            }else{
                view.setVisibility(View.VISIBLE);

                StickerThumbTask task = new StickerThumbTask("highlight/sticker_thumb_instories/",sticker.thumb);
                DownloadState downloadState = ResManager.getInstance().downloadTemplateRes(task);

                // The position is stored on the task so the finished-download event can refresh
                // exactly this cell. It is set before the task may be queued below.
                task.position = pos;
                if(downloadState == DownloadState.SUCCESS){
                    File file = ResManager.getInstance().getResFile("highlight/sticker_thumb_instories/",sticker.thumb);
                    Glide.with(context)
                            .load(file.getPath())
                            .into(ivSticker);
                }else{
                    ResManager.getInstance().enqueueTemplate(task);
                }
                if(sticker.stickerImage.equalsIgnoreCase(selectName)){
                    selectFlag.setVisibility(View.VISIBLE);
                }else{
                    selectFlag.setVisibility(View.INVISIBLE);
                }

                // The full sticker is a separate download from the thumbnail. The spinner is shown
                // only while that download is in progress.
                DownloadTask2 task2 = new DownloadTask2("highlightsticker/",sticker.stickerImage);
                DownloadState state = ResManager.getInstance().downloadWidget(task2);
                if(state == DownloadState.SUCCESS){
                    downloadProgressBar.setVisibility(View.INVISIBLE);
                }else if(state==DownloadState.ING){
                    downloadProgressBar.setVisibility(View.VISIBLE);
                }else{
                    downloadProgressBar.setVisibility(View.INVISIBLE);
                }
                // The name label is hidden in every bound cell.
                name.setVisibility(View.INVISIBLE);
            }
        }

    }


    /**
     * Keeps the given list itself and redraws every cell.
     */
    public void setDatas(List<Sticker> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }
    /**
     * 每个item的点击监听接口
     */
    public interface StickerItemClickListener {
        void onItemClick(Sticker sticker,boolean downloadSuccess);
    }


    /**
     * Redraws every cell so the tick follows the new name. The listener is not called.
     */
    public void setSelectName(String selectName) {
        this.selectName = selectName;
        notifyDataSetChanged();
    }
}
