/*
 * Shows user folders in a grid, each with the first work unit's cover, a project count and, in
 * edit mode, a delete overlay. editMode and selectedFolders are the shared state: in edit mode, a
 * tap toggles the folder's membership and redraws that row, and every tap is reported to the
 * listener with the current mode. Outside edit mode, a long press is consumed and reported.
 * setSelectionMode(false) redraws the selected rows and empties the selection. toggleSelection
 * performs the same toggle from outside, without a listener call.
 */
package com.prilaren.instories.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.Folder;
import com.prilaren.instories.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {

    private List<Folder> folders;
    private Context context;
    private OnFolderActionListener folderActionListener;
    /**
     * Membership relies on Folder equality through contains and remove; getSelectedFolders hands
     * out this same list.
     */
    private List<Folder> selectedFolders = new ArrayList<>();
    private boolean editMode = false;

    public FolderAdapter(Context context, List<Folder> folders) {
        this.context = context;
        this.folders = folders;
    }

    public List<Folder> getSelectedFolders() {
        return selectedFolders;
    }

    public boolean isSelectionMode() {
        return editMode;
    }

    @NonNull
    @Override
    public FolderViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                               final int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        // Width is half of the screen minus 30dp, plus 10dp; height is 16:9 portrait of that half,
        // plus 10dp. E.g. 1080px at 3x density gives 495+30 = 525 wide and 880+30 = 910 high.
        view.getLayoutParams().width = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(30)) / 2 + DisplayUtils.dpToPx(10);
        view.getLayoutParams().height = (int) ((DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(30)) / 2f * 16 / 9) + DisplayUtils.dpToPx(10);

        // The cast holds only under a GridLayoutManager, whose layout params are of this type.
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        lp.setMargins(0, 0, 0, DisplayUtils.dpToPx(3));
        view.setLayoutParams(lp);

        return new FolderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final FolderViewHolder holder, final int position) {
        Folder folder = folders.get(position);
        // Null entries return before any text, image or listener is set.
        if (folder == null) {
            return;
        }

        holder.nameView.setText(folder.name);
        if (folder.workUnits == null || folder.workUnits.isEmpty()) {
            holder.coverImage.setImageResource(R.drawable.folder_cover_def);
            holder.projectCountView.setText("0 projects");
        } else {
            // Both Glide caches are bypassed, so the cover is read from its source on every bind.
            RequestOptions rOps = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true);

            Glide.with(context).load(folder.workUnits.get(0).cover)
                .apply(rOps)
                .into(holder.coverImage);

            int workUnitsSize = folder.workUnits.size();
            // Only lists with one or more units reach here, so 1 reads "1 project" and 3 reads "3
            // projects".
            holder.projectCountView.setText(workUnitsSize + (workUnitsSize <= 1 ? " project" : " projects"));
        }

        // The overlay needs both edit mode and selection.
        if (editMode && selectedFolders.contains(folder)) {
            holder.deleteMask.setVisibility(View.VISIBLE);
            holder.deleteIcon.setVisibility(View.VISIBLE);
        } else {
            holder.deleteMask.setVisibility(View.INVISIBLE);
            holder.deleteIcon.setVisibility(View.INVISIBLE);
        }

        // The lambdas capture this bind's position and folder.
        holder.itemView.setOnClickListener(v -> {
            if (editMode) {
                if (selectedFolders.contains(folder)) {
                    selectedFolders.remove(folder);
                } else {
                    selectedFolders.add(folder);
                }
                // Only the tapped row is redrawn to show or hide its overlay.
                notifyItemChanged(position);
            }
            if (folderActionListener != null) {
                // Called after the toggle, so the listener sees the updated selection.
                folderActionListener.onClick(position, editMode);
            }
        });

        holder.itemView.setOnLongClickListener(v -> {
            if (editMode) {
                // In edit mode the long press is left unconsumed.
                return false;
            }
            if (folderActionListener != null) {
                folderActionListener.onLongClick(position);
            }
            return true;
        });
    }

    /**
     * No-op outside edit mode.
     */
    public void toggleSelection(int position) {
        if (!editMode) {
            return;
        }
        Folder folder = folders.get(position);
        if (selectedFolders.contains(folder)) {
            selectedFolders.remove(folder);
        } else {
            selectedFolders.add(folders.get(position));
        }
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return folders == null ? 0 : folders.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type is the layout id that onCreateViewHolder inflates.
        return R.layout.item_folder_recycler;
    }

    public void setOnFolderActionListener(OnFolderActionListener listener) {
        folderActionListener = listener;
    }

    public void setSelectionMode(boolean editMode) {
        this.editMode = editMode;
        // Rows are redrawn before the clear because their indices come from the selection;
        // entering edit mode redraws nothing.
        if (!editMode) {
            for (Folder folder : selectedFolders) {
                int index = folders.indexOf(folder);
                // Selected folders no longer in the list are skipped.
                if (index >= 0) {
                    notifyItemChanged(index);
                }
            }
            selectedFolders.clear();
        }
    }

    public interface OnFolderActionListener {
        void onLongClick(int position);
        void onClick(int position, boolean editMode);
    }

    static class FolderViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverImage;
        private TextView nameView;
        private TextView projectCountView;
        private View deleteMask;
        private ImageView deleteIcon;

        public FolderViewHolder(@NonNull View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.iv_folder_cover);
            nameView = itemView.findViewById(R.id.tv_folder_name);
            projectCountView = itemView.findViewById(R.id.tv_project_num);
            deleteMask = itemView.findViewById(R.id.v_delete_mask);
            deleteIcon = itemView.findViewById(R.id.iv_delete);
        }
    }
}
