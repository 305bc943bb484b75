/*
 * Shows one tab per entry in datas, with the thumbnail named by imgIcons at the same index, a
 * white background on selectPos and a lock icon on locked groups. In BACKGROUND, STICKER and FRAME
 * modes a tab checks whether its thumbnail file is downloaded: if it is, Glide loads it; if not,
 * the image is cleared and a download is queued. MATERAIL mode loads a bundled asset instead. Taps
 * go from onClick to selectGroup, which moves the selection, rebinds every row and tells the
 * listener. Download success events rebind all rows for backgrounds, or only the downloaded
 * position for stickers.
 */
package com.prilaren.instories.panels.highlightpanel;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.prilaren.instories.panels.BusWhileInWindow;
import com.prilaren.instories.R;
import com.prilaren.instories.download.BackThumbTask;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.download.StickerThumbTask;
import com.prilaren.instories.event.HighlightBackThumbDownloadEvent;
import com.prilaren.instories.event.HighlightStickerThumbDownloadEvent;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.LockUtil;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Horizontal strip of group tabs; mode picks how each thumbnail is found and what ItemType a tap
 * reports. It is on EventBus while its list is in a window, so thumbnail download results can
 * refresh rows.
 */
public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHolder> implements View.OnClickListener {

    /**
     * Payload for notifyItemChanged; a bind carrying it reloads only the thumbnail and leaves the
     * background colour and lock icon as they are.
     */
    private static final int NOTIFY_LOAD_IMAGE = 0;
    /**
     * Possible values of mode; FRAME tabs reuse sticker thumbnails and report STICKER_GROUP on a
     * tap.
     */
    public static final int STICKER = 1;
    public static final int MATERAIL = 2;
    public static final int BACKGROUND = 3;
    public static final int FRAME = 4;
    private ItemClickListener itemClickListener;
    /**
     * Index of the highlighted tab, starting at the first; callers must keep it inside the range
     * of datas.
     */
    private int selectPos = 0;
    /**
     * Group names; their count sets the item count, and they drive the lock check and the name
     * lookup in selectGroup(String).
     */
    private List<String> datas;
    /**
     * Thumbnail names by position; this list needs at least as many entries as datas, because
     * binding reads imgIcons.get(position).
     */
    private List<String> imgIcons;
    private Context context;
    /**
     * Set only in BACKGROUND mode and applied only in that mode's Glide calls.
     */
    private RequestOptions requestOptions;
    private int mode;//1表示刷新sticker 2表示刷新material 3表示刷新background

    public GroupAdapter(int mode, List<String> datas, List<String> imgIcons, Context context) {
        this.mode = mode;
        this.datas = datas;
        this.imgIcons = imgIcons;
        this.context = context;
        if (mode == BACKGROUND) {
            requestOptions = RequestOptions.centerCropTransform();
        }
    }

    @Override
    public void onClick(View view) {
        // The tag is the adapter position written by each full bind, so a tap reports the index
        // the row was last bound to.
        int pos = (int) view.getTag();
        selectGroup(pos);
    }

    /**
     * Sends the payload so the three-argument onBindViewHolder takes the thumbnail-only path for
     * this row.
     */
    private void notifyData(int pos){
        notifyItemChanged(pos, NOTIFY_LOAD_IMAGE);
    }

    /**
     * Tapping the tab that is already selected does nothing: no rebind and no callback. Otherwise
     * the full rebind repaints both the old and the new tab, and then the listener fires; for
     * example, in STICKER mode with selectPos 0, tapping row 2 sets selectPos to 2 and calls
     * itemClick(2, STICKER_GROUP).
     */
    private void selectGroup(int pos) {
        if (pos == selectPos) {
            return;
        }
        selectPos = pos;
        notifyDataSetChanged();
        if (itemClickListener != null && mode != FRAME) {
            if (mode == STICKER) {
                itemClickListener.itemClick(pos, ItemType.STICKER_GROUP);
            } else if (mode == MATERAIL) {
                itemClickListener.itemClick(pos, ItemType.MATERAIL_GROUP);
            } else if (mode == BACKGROUND) {
                itemClickListener.itemClick(pos, ItemType.BACKGROUND_GROUP);
            }
        } else if (itemClickListener != null && mode == FRAME) {
            itemClickListener.itemClick(pos, ItemType.STICKER_GROUP);
        }
    }

    public ItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public int getSelectPos() {
        return selectPos;
    }

    @Override
    public void onBindViewHolder(@NonNull GroupAdapter.GroupViewHolder viewHolder, int i) {
        String icon = imgIcons.get(i);
        viewHolder.itemView.setTag(i);
        viewHolder.setData(icon, i);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupViewHolder holder, int position,
                                 @NonNull List<Object> payloads) {
        // An empty payload list means a full bind. Only the first payload is read, and it is cast
        // to Integer because NOTIFY_LOAD_IMAGE is the only payload this class posts.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            Integer messageType = (Integer) payloads.get(0);
            if (messageType == NOTIFY_LOAD_IMAGE) {
                holder.notifyLoadImage(imgIcons.get(position), position);
            }
        }
    }

    @NonNull
    @Override
    public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_group, viewGroup, false);
        view.setOnClickListener(this);
        // In FRAME mode the screen width is shared evenly among the tabs, less 10dp each; for
        // example, a 1080px screen with 4 tabs at density 3 gives 1080 / 4 - 30 = 240px per tab.
        if (mode == FRAME) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = DisplayUtils.getScreenWidth() / datas.size() - DisplayUtils.dpToPx(10);
            view.setLayoutParams(params);
        }
        return new GroupViewHolder(view);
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveHighlightBackThumbDownloadEvent(HighlightBackThumbDownloadEvent event) {
        // The task position is not used here; every row is rebound, and each row checks its own
        // download state again.
        if (event.state == DownloadState.SUCCESS) {
            if (event.target instanceof BackThumbTask) {
                notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveHighlightStickerThumbDownloadEvent(HighlightStickerThumbDownloadEvent event) {
        // Only the row at the task's position is refreshed, through the payload path. FRAME-mode
        // downloads are also StickerThumbTask instances, so they are handled here too.
        if (event.state == DownloadState.SUCCESS) {
            if (event.target instanceof StickerThumbTask) {
                int position = ((StickerThumbTask) event.target).position;
                notifyData(position);
            }
        }
    }

    /**
     * Returns the index of the first name equal to iconName, or -1 when iconName is null or empty
     * or when no name matches. A match is selected through selectGroup(int), so the listener fires
     * unless that tab is already selected. If names are duplicated, indexOf also returns the first
     * occurrence, so the first one always wins.
     */
    public int selectGroup(String iconName) {
        if (TextUtils.isEmpty(iconName)) {
            return -1;
        }
        int pos = -1;
        for (String name : datas) {
            if (iconName.equals(name)) {
                pos = datas.indexOf(name);
                break;
            }
        }
        if (pos != -1) {
            selectGroup(pos);
        }
        return pos;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Unlike selectGroup, this sets the selection without an equality check and without calling
     * the listener, then rebinds every row.
     */
    public void setSelectPos(int selectPos) {
        this.selectPos = selectPos;
        notifyDataSetChanged();
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {

        View bg;
        ImageView ivGroup;
        ImageView lock;

        public GroupViewHolder(View itemView) {
            super(itemView);
            bg = itemView.findViewById(R.id.bg);
            ivGroup = itemView.findViewById(R.id.iv_group);
            lock = itemView.findViewById(R.id.lock);
        }

        /**
         * Reloads only the thumbnail; when the file is not downloaded yet it neither clears the
         * image nor enqueues a task, so whatever image is showing stays.
         */
        public void notifyLoadImage(String icon, int pos) {
            if (mode == BACKGROUND) {
                BackThumbTask backTask = new BackThumbTask("highlight/back_thumb_instories/", icon);
                backTask.position = pos;
                if (ResManager.getInstance().downloadHighlightRes(backTask) == DownloadState.SUCCESS) {
                    File icon1 = ResManager.getInstance().getResFile("highlight/back_thumb_instories/", icon);
                    Glide
                            .with(context)
                            .load(icon1.getPath()).apply(requestOptions)
                            .into(ivGroup);
                }
            } else if (mode == STICKER) {
                StickerThumbTask stickerTask = new StickerThumbTask("highlight/sticker_thumb_instories/", icon);
                DownloadState downloadState = ResManager.getInstance().downloadTemplateRes(stickerTask);
                stickerTask.position = pos;
                if (downloadState == DownloadState.SUCCESS) {
                    File icon1 = ResManager.getInstance().getResFile("highlight/sticker_thumb_instories/", icon);
                    Glide
                            .with(context)
                            .load(icon1.getPath())
                            .into(ivGroup);
                }
            } else if (mode == FRAME) {
                StickerThumbTask stickerTask = new StickerThumbTask("highlight/sticker_thumb_instories/", icon);
                DownloadState downloadState = ResManager.getInstance().downloadTemplateRes(stickerTask);
                stickerTask.position = pos;
                if (downloadState == DownloadState.SUCCESS) {
                    File icon1 = ResManager.getInstance().getResFile("highlight/sticker_thumb_instories/", icon);
                    Glide
                            .with(context)
                            .load(icon1.getPath())
                            .into(ivGroup);
                }
            } else if (mode == MATERAIL) {
                String type = icon;
                if ("Gradient FX".equals(icon)) {
                    type = "gradient";
                } else if ("Metal FX".equals(icon)) {
                    type = "metal";
                } else if ("Magic FX".equals(icon)) {
                    type = "magic";
                } else if ("WC".equals(icon)) {
                    type = "wc";
                } else if ("Glitter".equals(icon)) {
                    type = "glitter";
                }
                Glide
                        .with(context)
                        .load("file:///android_asset/group/fx_" + type + ".png")
                        .into(ivGroup);
            }
        }

        /**
         * Full bind: the background colour marks selection, and the lock check uses the group name
         * from datas, not the icon name. INVISIBLE keeps the lock's layout space, so tabs do not
         * shift when a lock appears.
         */
        public void setData(String icon, int pos) {
            if (selectPos == pos) {
                bg.setBackgroundColor(0xFFFFFFFF);
            } else {
                bg.setBackgroundColor(Color.parseColor("#e6e6e6"));
            }
            if (LockUtil.isHighlightStoreLocked(datas.get(pos))) {
                lock.setVisibility(View.VISIBLE);
            } else {
                lock.setVisibility(View.INVISIBLE);
            }

            if (mode == BACKGROUND) {
                BackThumbTask backTask = new BackThumbTask("highlight/back_thumb_instories/", icon);
                backTask.position = pos;
                if (ResManager.getInstance().downloadHighlightRes(backTask) == DownloadState.SUCCESS) {
                    File icon1 = ResManager.getInstance().getResFile("highlight/back_thumb_instories/", icon);
                    Glide
                            .with(context)
                            .load(icon1.getPath()).apply(requestOptions)
                            .into(ivGroup);
                } else {
                    // Clearing the image stops a recycled row from showing another tab's thumbnail
                    // while this one downloads.
                    ivGroup.setImageBitmap(null);
                    // When this download succeeds, a HighlightBackThumbDownloadEvent rebinds the rows.
                    ResManager.getInstance().enqueueHighlight(backTask);
                }
            } else if (mode == STICKER) {
                StickerThumbTask stickerTask = new StickerThumbTask("highlight/sticker_thumb_instories/", icon);
                DownloadState downloadState = ResManager.getInstance().downloadTemplateRes(stickerTask);
                // The position is set before the task is enqueued, so the later success event can
                // tell which row to refresh.
                stickerTask.position = pos;
                if (downloadState == DownloadState.SUCCESS) {
                    File icon1 = ResManager.getInstance().getResFile("highlight/sticker_thumb_instories/", icon);
                    Glide
                            .with(context)
                            .load(icon1.getPath())
                            .into(ivGroup);
                } else {
                    ivGroup.setImageBitmap(null);
                    // When this download succeeds, a HighlightStickerThumbDownloadEvent reloads this row's thumbnail
                    // by its position.
                    ResManager.getInstance().enqueueTemplate(stickerTask);
                }
            } else if (mode == FRAME) {
                StickerThumbTask stickerTask = new StickerThumbTask("highlight/sticker_thumb_instories/", icon);
                DownloadState downloadState = ResManager.getInstance().downloadTemplateRes(stickerTask);
                stickerTask.position = pos;
                if (downloadState == DownloadState.SUCCESS) {
                    File icon1 = ResManager.getInstance().getResFile("highlight/sticker_thumb_instories/", icon);
                    Glide
                            .with(context)
                            .load(icon1.getPath())
                            .into(ivGroup);
                } else {
                    // Same flow as STICKER mode; the queued StickerThumbTask leads to the same
                    // per-position refresh when it succeeds.
                    ivGroup.setImageBitmap(null);
                    ResManager.getInstance().enqueueTemplate(stickerTask);
                }
            } else if (mode == MATERAIL) {
                String type = icon;
                if ("Gradient FX".equals(icon)) {
                    type = "gradient";
                } else if ("Metal FX".equals(icon)) {
                    type = "metal";
                } else if ("Magic FX".equals(icon)) {
                    type = "magic";
                } else if ("WC".equals(icon)) {
                    type = "wc";
                } else if ("Glitter".equals(icon)) {
                    type = "glitter";
                }
                Glide
                        .with(context)
                        .load("file:///android_asset/group/fx_" + type + ".png")
                        .into(ivGroup);
            }
        }
    }
}
