/*
 * Shows a folder picker whose first row is a create-folder entry, followed by one row per folder.
 * getItemViewType returns a layout resource id, which onCreateViewHolder inflates directly and
 * also uses to choose the bare holder for the create row. Folder rows show the first work unit's
 * cover and a project count, or a default cover when the folder is empty. Clicks on either kind of
 * row go to FolderListener, and notifyData swaps the list and rebinds every row.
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
import com.prilaren.instories.configmodel.Folder;
import com.prilaren.instories.configmodel.UserWork;
import com.prilaren.instories.configmodel.UserWorkUnit;
import com.prilaren.instories.manager.UserWorkStore;

import java.util.List;

public class ChooseFolderAdapter extends RecyclerView.Adapter<ChooseFolderAdapter.FolderViewHolder> {

    /**
     * Position of the create row. Every folder is shifted down by one because of it.
     */
    private static final int CREATE_ITEM = 0;
    private Context context;
    private List<Folder> folders;
    private FolderListener listener;


    public ChooseFolderAdapter(Context context, List<Folder> folders) {
        this.context = context;
        this.folders = folders;
    }

    @Override
    public void onBindViewHolder(@NonNull FolderViewHolder holder, int position) {
        if (position == CREATE_ITEM) {
            holder.itemView.setOnClickListener(v -> {
                if (null != listener) {
                    listener.onCreateFolder();
                }
            });
            return;
        }
        // Undoes the shift for the create row, so position 1 reads folders.get(0).
        Folder folder = folders.get(position - 1);
        if (folder == null) {
            return;
        }
        holder.nameView.setText(folder.name);
        List<UserWorkUnit> workUnits = folder.workUnits;
        if (workUnits == null || workUnits.isEmpty()) {
            // Empty folders get a placeholder cover. The current user work's main folder, matched
            // by id, gets its own, and a missing user work falls back to the generic placeholder.
            UserWork userWork = UserWorkStore.getInstance().getUserWork();
            Folder MAIN = userWork == null ? null : userWork.mainFolder;
            if (MAIN != null && folder.id == MAIN.id) {
                holder.coverView.setImageResource(R.drawable.choose_folder_story_def);
            } else {
                holder.coverView.setImageResource(R.drawable.choose_folder_def);
            }
            holder.countView.setText("0 project");
        } else {
            // The first work unit's cover stands for the whole folder.
            Glide.with(context).load(folder.workUnits.get(0).cover).into(holder.coverView);
            // Here the size is at least 1, so the singular appears only for one unit, as in "1
            // project" versus "3 projects".
            holder.countView.setText(folder.workUnits.size() + " " + (folder.workUnits.size() <= 1 ? "project" : "projects"));
        }
        holder.itemView.setOnClickListener(v -> {
                    if (null != listener) {
                        listener.onChooseFolder(folder);
                    }
                }
        );
    }

    @NonNull
    @Override
    public FolderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is a layout resource id from getItemViewType, so it is inflated as is.
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        if (viewType == R.layout.item_choose_folder_create) {
            return new FolderViewHolder(view, true);
        }
        return new FolderViewHolder(view);
    }


    public void setListener(FolderListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The extra row is the create entry, which stays visible even when folders is null.
        if (null != folders) {
            return folders.size() + 1;
        }
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return R.layout.item_choose_folder_create;
        }
        return R.layout.item_choose_folder;
    }

    public void notifyData(List<Folder> folders) {
        this.folders = folders;
        notifyDataSetChanged();
    }

    static class FolderViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverView;
        private TextView nameView, countView;

        public FolderViewHolder(@NonNull View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_folder_cover);
            nameView = itemView.findViewById(R.id.tv_folder_name);
            countView = itemView.findViewById(R.id.tv_project_num);
        }

        /**
         * The create row has no cover, name or count views, so these fields stay null;
         * onBindViewHolder returns before using them at position 0.
         */
        public FolderViewHolder(@NonNull View itemView, boolean create) {
            super(itemView);
        }
    }

    public interface FolderListener {

        void onChooseFolder(Folder folder);

        void onCreateFolder();
    }
}
