/*
 * Backs a reorderable, deletable list of frame numbers, each row showing a cover thumbnail that is
 * downloaded on demand and a group-name label. frameNums and coverFiles are parallel lists:
 * setDatas builds one cover download task per frame number, and every move or delete changes both
 * at the same index so a row's number and cover stay paired. Touching a row's move handle hands
 * the holder to the caller's FrameNumDragListener, and onItemMove applies the reorder. The delete
 * button removes the row and then calls UserDataManager.saveFrameNum.
 */
package com.prilaren.instories.acitivity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.download.CoverItem;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.download.DownloadTask2;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.manager.UserDataManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FrameNumManageListAdapter extends RecyclerView.Adapter<FrameNumManageListAdapter.FrameNumViewHolder> {

    private Context context;
    /**
     * Held by reference, not copied, so moves and deletes here change the caller's list.
     */
    private List<Integer> frameNums;
    /**
     * Parallel to frameNums: entry i is the cover download task for frameNums.get(i).
     */
    private List<CoverItem> coverFiles = new ArrayList<>();
    /**
     * Raises the row count at which deletion is offered; see bindData.
     */
    private boolean isLargeMode;

    private FrameNumDragListener dragListener;


    public FrameNumManageListAdapter(Context context, List<Integer> frameNums, boolean isLargeMode,
                                     FrameNumDragListener dragListener) {
        this.context = context;
        this.frameNums = frameNums;
        // Builds one cover task per frame number so coverFiles starts aligned with frameNums.
        setDatas(frameNums);
        this.isLargeMode = isLargeMode;
        this.dragListener = dragListener;
    }

    /**
     * Returns the live list, so its order follows drag moves and deletes.
     */
    public List<CoverItem> getCoverFiles() {
        return coverFiles;
    }

    @Override
    public void onBindViewHolder(@NonNull FrameNumViewHolder holder, int position) {
        // The bound position is kept in the tag.
        holder.itemView.setTag(position);
        holder.bindData(position);
    }

    @Override
    public int getItemCount() {
        return frameNums.size();
    }

    @Override
    public int getItemViewType(int viewType) {
        // The layout resource id doubles as the view type, so onCreateViewHolder can inflate it
        // directly.
        return R.layout.item_frame_num_manage_view;
    }

    @NonNull
    @Override
    public FrameNumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        return new FrameNumViewHolder(view);
    }

    /**
     * Moves one row by swapping it step by step with its neighbour, which shifts the rows in
     * between by one; e.g. moving 0 to 2 in [a,b,c] gives [b,a,c] and then [b,c,a]. Both lists are
     * swapped together to stay aligned, and the result is always true.
     */
    public boolean onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(frameNums, i, i + 1);
                Collections.swap(coverFiles, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(frameNums, i, i - 1);
                Collections.swap(coverFiles, i, i - 1);
            }
        }
        // Only the move is announced, so the rows are not rebound and their tags keep the
        // positions from their last bind.
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    class FrameNumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView coverView;
        private LottieAnimationView loadingView;
        private TextView nameText;
        private ImageView deleteBtn;
        private ImageView moveBtn;

        public FrameNumViewHolder(View view) {
            super(view);
            coverView = view.findViewById(R.id.template_cover);
            loadingView = view.findViewById(R.id.loading_view);
            nameText = view.findViewById(R.id.template_name);
            deleteBtn = view.findViewById(R.id.delete_btn);
            moveBtn = view.findViewById(R.id.move_btn);
            deleteBtn.setOnClickListener(this);
            // Every touch event on the handle, not just the first press, calls onStartDrag;
            // returning false leaves the event unconsumed.
            moveBtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (dragListener != null) {
                        dragListener.onStartDrag(FrameNumViewHolder.this);
                    }
                    return false;
                }
            });
        }

        public void bindData(int position) {
            int frameNum = frameNums.get(position);

            // setDatas creates every entry as a DownloadTask2, so this cast holds for lists built
            // there.
            DownloadTask2 coverFile = (DownloadTask2) coverFiles.get(position);
            // The cover stays hidden unless its file is already downloaded, so a recycled row does
            // not show the previous row's image.
            coverView.setVisibility(View.INVISIBLE);
            // A thumbnail that has not finished downloading starts the loading animation and is
            // queued; otherwise the local file is loaded with Glide.
            if (ResManager.getInstance().downloadWidget(coverFile) != DownloadState.SUCCESS) {
                loadingView.playAnimation();
                ResManager.getInstance().enqueueFile(coverFile);
            } else {
                loadingView.cancelAnimation();
                loadingView.setVisibility(View.INVISIBLE);
                coverView.setVisibility(View.VISIBLE);
                File file = ResManager.getInstance().getWidgetFile(coverFile.fileName);
                Glide.with(context).load(file.getPath()).into(coverView);
            }

            // Deletion is offered only while more than the minimum remains: over 2 rows in large
            // mode, over 1 otherwise. E.g. with 2 rows the button is hidden in large mode and
            // shown in normal mode.
            if (isLargeMode) {
                if (frameNums.size() > 2) {
                    deleteBtn.setVisibility(View.VISIBLE);
                } else {
                    deleteBtn.setVisibility(View.INVISIBLE);
                }
            } else {
                if (frameNums.size() > 1) {
                    deleteBtn.setVisibility(View.VISIBLE);
                } else {
                    deleteBtn.setVisibility(View.INVISIBLE);
                }
            }

            // The frame number is used as a template id to find its group.
            TemplateGroup group = TemplateManager.getInstance().getTemplateGroupByTemplateId(frameNum);
            // E.g. frame 12 reads as the group name followed by "-12".
            nameText.setText(group.groupName + "-" + frameNum);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.delete_btn) {
                Analytics.logEvent("快速选择页面_管理页面_删除");
                // NO_POSITION means the row is being removed or the data changed without a new
                // layout yet, so there is no index to delete.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // Removing the same index from both lists keeps numbers and covers aligned.
                frameNums.remove(position);
                coverFiles.remove(position);
                UserDataManager.getInstance().saveFrameNum();
                // A full refresh rebinds every row, so delete-button visibility is recomputed for
                // the new size; e.g. going from 3 rows to 2 in large mode hides it on the rest.
                FrameNumManageListAdapter.this.notifyDataSetChanged();
            }
        }
    }

    /**
     * Replaces the data and rebuilds one cover task per frame number, e.g. 12 gives
     * listcover_thumbnail_12.jpg under listcover_instories/; clearing first keeps coverFiles the
     * same length as frameNums.
     */
    public void setDatas(List<Integer> frameNums) {
        this.frameNums = frameNums;
        coverFiles.clear();
        for (int frameNum : frameNums) {
            String fileName = String.format("listcover_thumbnail_%s.jpg", frameNum);
            DownloadTask2 downloadTask2 = new DownloadTask2("listcover_instories/", fileName);
            coverFiles.add(downloadTask2);
        }
        notifyDataSetChanged();
    }

    /**
     * Implemented by the host to begin a drag for the touched holder.
     */
    public interface FrameNumDragListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }
}
