/*
 * Shows the stickers of one group as fixed-width cells that load their thumbnails through
 * ResManager and track which sticker is selected. Binding a row either draws a thumbnail that is
 * already downloaded or clears the image and queues a thumbnail task that carries the row
 * position. When a thumbnail download succeeds, the event handler turns that position into a
 * partial rebind, and the holder then reloads just the image. Clicks check the sticker image's
 * download state: a ready sticker becomes the selection, a failed one is reported to the callback
 * as VIP and queued, and one still downloading is ignored.
 */
package com.prilaren.instories.panels.highlightpanel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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
 * Lists the stickers of one group. The adapter is on the default EventBus while its list is in a
 * window, so finished thumbnail downloads can refresh the row that asked for them.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

    /**
     * Payload passed to notifyItemChanged so the three-argument onBindViewHolder reloads only the
     * thumbnail instead of rebinding the whole row.
     */
    private static final int NOTIFY_LOAD_IMAGE = 0;

    private List<Sticker> stickers;
    private Context context;
    private StickerAdapterCallback stickerAdapterCallback;
    /**
     * Holds the stickerImage of the selected sticker, and setData compares each row against it to
     * show the check mark; it stays null until a selection is made.
     */
    private String selectName;
    private String stickerGroup;

    private String clickName; //记录 正在点击的item name


    public interface StickerAdapterCallback {
        void onClickStickerItem(Sticker sticker, String stickerGroup, boolean isVip);
    }

    public StickerAdapter(List<Sticker> stickers, String stickerGroup, Context context) {
        this.stickers = stickers;
        this.context = context;
        this.stickerGroup = stickerGroup;
    }

    /**
     * Bound in onAttachedToRecyclerView and unbound in onDetachedFromRecyclerView, which keeps the
     * adapter's bus registration tied to the RecyclerView it serves.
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

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_highlight_sticker, parent, false);
        return new StickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        Sticker info = stickers.get(position);
        // onClick casts this tag back to an int to find the row, so every bound row must carry its
        // position here.
        holder.itemView.setTag(position);
        holder.setData(info, position);
    }

    @Override
    public void onBindViewHolder(@NonNull StickerViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list asks for a full bind. Otherwise only the first payload is checked,
        // and only NOTIFY_LOAD_IMAGE does anything.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            if ((int) payloads.get(0) == NOTIFY_LOAD_IMAGE) {
                holder.notifyLoadImage(stickers.get(position));
            }
        }
    }

    private void notifyData(int position) {
        notifyItemChanged(position, NOTIFY_LOAD_IMAGE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveHighlightStickerThumbDownloadEvent(HighlightStickerThumbDownloadEvent task) {
        // Only successful downloads whose target is a StickerThumbTask are handled, because only
        // those tasks carry the row position that setData stored.
        if (task.state == DownloadState.SUCCESS) {
            if (task.target instanceof StickerThumbTask) {
                notifyData(((StickerThumbTask) task.target).position);
            }
        }
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    public void setItemClickListener(StickerAdapterCallback cb) {
        this.stickerAdapterCallback = cb;

    }

    /**
     * A non-VIP selection updates selectName, while a VIP one (a failed download from onClick)
     * leaves the previous selection marked. notifyDataSetChanged rebinds every row so the check
     * marks follow selectName, and the callback fires in both cases.
     */
    private void selectSticker(int pos, boolean isVip) {
        if (!isVip) {
            selectName = stickers.get(pos).stickerImage;
        }
        notifyDataSetChanged();
        if (stickerAdapterCallback != null) {
            stickerAdapterCallback.onClickStickerItem(stickers.get(pos), stickerGroup, isVip);
        }
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RelativeLayout ivMask;
        ImageView ivSelect;
        ImageView ivImage;
        Sticker info;

        public StickerViewHolder(View itemView) {
            super(itemView);
            ivImage = (ImageView) itemView.findViewById(R.id.iv_image);
            ivSelect = (ImageView) itemView.findViewById(R.id.iv_select);
            ivMask = (RelativeLayout) itemView.findViewById(R.id.iv_mask);
            itemView.setOnClickListener(this);

            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            // Each cell is one fifth of the screen width, e.g. 1080 / 5 = 216 px, so five cells
            // fill one row of screen.
            lp.width = DisplayUtils.getScreenWidth() / 5;
            itemView.setLayoutParams(lp);
        }

        /**
         * Unlike setData, this only re-checks the thumbnail state and loads the file on SUCCESS.
         * It queues nothing, so a thumbnail that is still missing leaves the image unchanged.
         */
        public void notifyLoadImage(Sticker data) {
            if (data == null) {
                return;
            }

            StickerThumbTask task = new StickerThumbTask("highlight/sticker_thumb_instories/", data.thumb);
            DownloadState state = ResManager.getInstance().downloadTemplateRes(task);

            if (state == DownloadState.SUCCESS) {
                File thumbFile = ResManager.getInstance().getResFile("highlight/sticker_thumb_instories/", data.thumb);
                Glide.with(StickerAdapter.this.context).
                        load(thumbFile.getPath()).
                        into(ivImage);
            }
        }

        public void setData(Sticker data, int position) {
            if (data != null) {
                itemView.setVisibility(View.VISIBLE);
                // Reset first because holders are recycled. The check mark is shown again below
                // only when the sticker image is downloaded and matches selectName.
                ivSelect.setVisibility(View.GONE);

                StickerThumbTask task = new StickerThumbTask("highlight/sticker_thumb_instories/", data.thumb);
                DownloadState state = ResManager.getInstance().downloadTemplateRes(task);
                // Set before enqueueTemplate so the queued task carries the row index, which the
                // download event later passes to notifyData.
                task.position = position;

                if (state == DownloadState.SUCCESS) {

                    File thumbFile = ResManager.getInstance().getResFile("highlight/sticker_thumb_instories/", data.thumb);

                    Glide.with(StickerAdapter.this.context).
                            load(thumbFile.getPath()).
                            into(ivImage);

                } else {
                    // Clears any thumbnail left from the row this recycled holder showed before,
                    // while the queued download runs.
                    ivImage.setImageBitmap(null);
                    ResManager.getInstance().enqueueTemplate(task);
                }
                // The mask is visible only while the sticker image download is in progress (ING).
                // SUCCESS and FAIL hide it, and only SUCCESS can show the selection check.
                if (data.stickerImage != null) {
                    DownloadTask2 downloadTask2 = new DownloadTask2("insta_highlightsticker/", data.stickerImage);
                    DownloadState result = ResManager.getInstance().downloadWidget(downloadTask2);
                    if (result == DownloadState.SUCCESS) {
                        ivMask.setVisibility(View.GONE);
                        if (data.stickerImage.equals(selectName)) {
                            ivSelect.setVisibility(View.VISIBLE);
                        }
                    } else if (result == DownloadState.FAIL) {
                        ivMask.setVisibility(View.GONE);
                    } else if (result == DownloadState.ING) {
                        ivMask.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                itemView.setVisibility(View.GONE);
            }
        }


        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();

            // clickName is recorded for any sticker with an image name, even when the click is
            // then ignored because the download is still running.
            if (stickers != null && stickers.get(position) != null && stickers.get(position).stickerImage != null) {
                clickName = stickers.get(position).stickerImage;

                if (stickers.get(position).stickerImage != null) {
                    DownloadTask2 downloadTask2 = new DownloadTask2("insta_highlightsticker/", stickers.get(position).stickerImage);
                    // downloadWidget is queried anew in each branch. SUCCESS selects normally, ING
                    // ignores the click, and FAIL reports the sticker as VIP without changing
                    // selectName and queues its download.
                    if (ResManager.getInstance().downloadWidget(downloadTask2) == DownloadState.SUCCESS) {
                        selectSticker(position, false);
                    } else if (ResManager.getInstance().downloadWidget(downloadTask2) == DownloadState.ING) {
                        return;
                    } else if (ResManager.getInstance().downloadWidget(downloadTask2) == DownloadState.FAIL) {
                        selectSticker(position, true);
                        ResManager.getInstance().enqueueFile(downloadTask2);
                    }
                }
            }
        }
    }

    public List<Sticker> getDatas() {
        return stickers;
    }

    public void setDatas(List<Sticker> stickers) {
        this.stickers = stickers;
    }

    public void setSelectName(String selectName) {
        this.selectName = selectName;
    }

    /**
     * Returns the index of the first sticker whose stickerImage equals the argument, or -1 when
     * there is no match or the argument is null. On -1 selectName keeps its old value, but the
     * list is still rebound.
     */
    public int setSelectSticker(String sticker) {
        int pos = -1;
        for (Sticker temp : stickers) {
            if (temp != null && sticker != null) {
                if (sticker.equals(temp.stickerImage)) {
                    pos = stickers.indexOf(temp);
                    break;
                }
            }
        }
        if (pos != -1) {
            selectName = stickers.get(pos).stickerImage;
        }
        notifyDataSetChanged();
        return pos;
    }

    public String getClickName() {
        return clickName;
    }

    public String getStickerGroup() {
        return stickerGroup;
    }
}
