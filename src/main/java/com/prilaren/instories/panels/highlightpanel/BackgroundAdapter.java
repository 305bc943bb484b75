/*
 * Lists highlight backgrounds, each cell showing a thumbnail obtained through ResManager and a
 * mask while its full image downloads. Missing thumbs are queued with enqueueHighlight at bind
 * time. When a HighlightBackThumbDownloadEvent reports success, only that position gets a payload
 * rebind that reloads its image. Clicks go through the holder, which reads the position tag set in
 * onBindViewHolder. Depending on the item, it selects it, opens the album callback, or checks the
 * full image's download state first. selectName drives the selection mark and is written by
 * selectBackground and setSelectName.
 */
package com.prilaren.instories.panels.highlightpanel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.prilaren.instories.panels.BusWhileInWindow;
import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.HighlightBackImg;
import com.prilaren.instories.download.BackThumbTask;
import com.prilaren.instories.download.CoverItem;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.download.DownloadTask2;
import com.prilaren.instories.event.HighlightBackThumbDownloadEvent;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.util.DisplayUtils;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BackgroundViewHolder> {

    public interface BackgroundAdapterCallback {
        void onClickBackgroundAlbum();

        void onClickBackgroundColor();

        void onClickBackgroundItem(String content, String bgGroup, boolean isUnzip);
    }

    private Context context;
    /**
     * Original name of the marked background; setData compares it to show ivSelect only on
     * downloaded items.
     */
    private String selectName;
    private String backGroundGroup;
    private BackgroundAdapterCallback callback;

    private List<HighlightBackImg> backgroundNames;
    private RequestOptions requestOptions;

    /**
     * Original name of the last tapped item that has one, returned by getClickName; it is set
     * before branching, so album taps record it too.
     */
    private String clickName;

    public class BackgroundViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView ivImage;
        private ImageView ivSelect;
        private ImageView lock;
        private RelativeLayout ivMask;
        private TextView tvId;

        private HighlightBackImg info;

        public BackgroundViewHolder(View itemView) {
            super(itemView);
            this.ivImage = itemView.findViewById(R.id.iv_image);
            this.lock = itemView.findViewById(R.id.lock);
            this.ivSelect = itemView.findViewById(R.id.iv_select);
            this.ivMask = itemView.findViewById(R.id.iv_mask);
            this.tvId = itemView.findViewById(R.id.tv_id);
            itemView.setOnClickListener(this);

            // Five cells per screen width, for example 216px on a 1080px-wide screen; the params
            // exist because inflate was given the parent.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            int width = (DisplayUtils.getScreenWidth() / 5);
            layoutParams.width = width;
            itemView.setLayoutParams(layoutParams);


        }

        /**
         * Payload path that reloads only the thumbnail, and only once its state is SUCCESS; unlike
         * setData it neither queues a task nor touches the mask or the mark. The bounds check
         * discards event positions outside the current list.
         */
        public void notifyLoadImage(int position) {
            if (position < backgroundNames.size() && position >= 0) {
                HighlightBackImg highlightBackImg = backgroundNames.get(position);
                info = highlightBackImg;
                if (info != null) {
                    BackThumbTask task = new BackThumbTask("highlight/back_thumb_instories/", info.thumb);
                    // The position travels with the task so the download event can name the row to
                    // refresh.
                    task.position = position;
                    DownloadState ds = ResManager.getInstance().downloadHighlightRes(task);
                    if (ds == DownloadState.SUCCESS) {
                        File f = ResManager.getInstance().getResFile("highlight/back_thumb_instories/", info.thumb);
                        Glide.with(context).load(f.getPath()).apply(requestOptions).into(ivImage);
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
            // The position comes from the tag set in onBindViewHolder.
            int index = (int) v.getTag();
            boolean isUnzip = false;
            if (backgroundNames != null) {
                if (backgroundNames.get(index) != null) {
                    if (backgroundNames.get(index).original != null) {
                        clickName = backgroundNames.get(index).original;
                        if (clickName == null) return;
                        // Two reserved names: the color entry is selected with no download check
                        // and the add entry opens the album callback; every other original is
                        // treated as a downloadable background.
                        if (clickName.equalsIgnoreCase("text_btn_color.png")) {
                            selectBackground(index, isUnzip);
                        } else if (clickName.equalsIgnoreCase("btn_add.png")) {
                            if (callback != null) {
                                callback.onClickBackgroundAlbum();
                            }
                        } else {
                            if (backgroundNames.get(index).original != null) {
                                DownloadTask2 task = new DownloadTask2("insta_highlightbackground/", backgroundNames.get(index).original);
                                // SUCCESS selects the item and ING does nothing. FAIL selects with
                                // isUnzip true, leaving selectName as it was, and then queues the
                                // download. Each later branch asks ResManager for the state again.
                                DownloadState ds = ResManager.getInstance().downloadWidget(task);
                                if (ds == DownloadState.SUCCESS) {
                                    selectBackground(index, isUnzip);
                                } else if (ResManager.getInstance().downloadWidget(task) == DownloadState.ING) {

                                } else if (ResManager.getInstance().downloadWidget(task) == DownloadState.FAIL) {
                                    isUnzip = true;
                                    selectBackground(index, isUnzip);
                                    ResManager.getInstance().enqueueFile(task);
                                }
                            }


                        }
                    }
                }
            }

        }

        public void setData(int position) {
            if (position >= backgroundNames.size()) {
                return;
            }
            info = backgroundNames.get(position);
            if (info != null) {
                itemView.setVisibility(View.VISIBLE);
                BackThumbTask task = new BackThumbTask("highlight/back_thumb_instories/", info.thumb);
                task.position = position;
                DownloadState ds = ResManager.getInstance().downloadHighlightRes(task);
                if (ds == DownloadState.SUCCESS) {
                    File f = ResManager.getInstance().getResFile("highlight/back_thumb_instories/", info.thumb);
                    Glide.with(context).load(f.getPath()).apply(requestOptions).into(ivImage);
                } else {
                    // Clears the recycled image before queueing the thumb, so the cell shows no
                    // other item's picture until the download event arrives.
                    ivImage.setImageBitmap(null);
                    ResManager.getInstance().enqueueHighlight(task);
                }

                // Mark and lock are reset on every bind; this method only ever hides the lock.
                ivSelect.setVisibility(View.GONE);
                lock.setVisibility(View.INVISIBLE);

                // The mask shows while the full image is ING and is hidden on SUCCESS or FAIL. The
                // mark appears only for a downloaded item whose original equals selectName.
                if (info.original != null) {
                    DownloadTask2 task2 = new DownloadTask2("insta_highlightbackground/", info.original);
                    DownloadState ds2 = ResManager.getInstance().downloadWidget(task2);
                    if (ds2 == DownloadState.SUCCESS) {
                        ivMask.setVisibility(View.GONE);
                        if (info.original.equals(selectName)) {
                            ivSelect.setVisibility(View.VISIBLE);
                        }
                    } else if (ds2 == DownloadState.FAIL) {
                        ivMask.setVisibility(View.GONE);
                    } else if (ds2 == DownloadState.ING) {
                        ivMask.setVisibility(View.VISIBLE);
                    }

                }

            } else {
                // A null entry collapses its cell instead of being skipped in the count.
                itemView.setVisibility(View.GONE);
            }

        }
    }

    public BackgroundAdapter(List<HighlightBackImg> backgroundNames, String backGroup, Context context) {
        // Center-crop is applied to every thumbnail load made by this adapter.
        this.requestOptions = RequestOptions.centerCropTransform();
        this.backgroundNames = backgroundNames;
        this.context = context;
        this.backGroundGroup = backGroup;
    }

    @Override
    public BackgroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.item_background, parent, false);

        return new BackgroundViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BackgroundViewHolder holder, int position) {
        holder.itemView.setTag(position);
        holder.setData(position);
    }

    @Override
    public void onBindViewHolder(@NonNull BackgroundViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Empty payloads mean a full bind; otherwise only the first payload is read, and only
        // NOTIFY_LOAD_IMAGE triggers any work.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            int type = (int) payloads.get(0);
            if (type == NOTIFY_LOAD_IMAGE) {
                holder.notifyLoadImage(position);
            }
        }
    }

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

    private static final int NOTIFY_LOAD_IMAGE = 0;

    /**
     * Passing the payload sends onBindViewHolder down the partial path; for example, a finished
     * thumb at position 3 reloads only cell 3's image.
     */
    private void notifyData(int index) {
        notifyItemChanged(index, NOTIFY_LOAD_IMAGE);
    }
    /**
     * Runs on the main thread, as RecyclerView notifications need; failed downloads and targets
     * other than BackThumbTask are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveHighlightBackThumbDownloadEvent(HighlightBackThumbDownloadEvent task) {
        if (task.state == DownloadState.SUCCESS) {
            if (task.target instanceof BackThumbTask) {
                BackThumbTask backThumbTask = (BackThumbTask) task.target;
                notifyData(backThumbTask.position);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (backgroundNames == null) return 0;
        return backgroundNames.size();
    }

    public List<HighlightBackImg> getDatas() {
        return backgroundNames;
    }

    /**
     * Replaces the list reference only; no notify call is made here.
     */
    public void setDatas(List<HighlightBackImg> datas) {
        this.backgroundNames = datas;
    }

    public String getClickName() {
        return clickName;
    }

    public void setItemClickListener(BackgroundAdapterCallback callback) {
        this.callback = callback;
    }

    private List<CoverItem> configs;

    /**
     * With isUnzip false the item becomes the marked one; with true, selectName keeps its old
     * value. In both cases every row rebinds before the callback receives the original name, the
     * group from the constructor and the flag.
     */
    private void selectBackground(int index, boolean isUnzip) {
        if (backgroundNames.get(index) != null) {
            if (!isUnzip) {
                selectName = backgroundNames.get(index).original;
            }
            notifyDataSetChanged();
            if (callback != null) {

                callback.onClickBackgroundItem(backgroundNames.get(index).original, backGroundGroup, isUnzip);

            }
        }
    }

    /**
     * Stores the name without notifying. Returns the index of the first item whose original
     * matches, or -1 when none does or the name is null.
     */
    public int setSelectName(String selectName) {
        this.selectName = selectName;

        for (int i = 0; i < backgroundNames.size(); i++) {
            if (backgroundNames.get(i) != null) {
                String n = backgroundNames.get(i).original;
                if (n != null && selectName != null) {
                    if (selectName.equals(n)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }
}
