/*
 * Lists the user's folders in a RecyclerView after a leading create-folder tile, sizing every tile
 * to half the screen width minus 20dp. The adapter is the click listener for every row:
 * onBindViewHolder stores the adapter position in the view's tag and onClick reads it back,
 * sending position 0 to onCreateFolder and position n to onFolderSelected with folders.get(n - 1).
 * Folder rows show the folder's cover through Glide and its name, with delete, rename and lock
 * controls hidden.
 */
package com.prilaren.instories.acitivity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.UserWorkUnit;
import com.prilaren.instories.util.DisplayUtils;

import java.util.List;

public class SelectFolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context context;
    private List<UserWorkUnit> folders;
    private FolderActionListener listener;

    public SelectFolderAdapter(Context context, List<UserWorkUnit> folders, FolderActionListener listener) {
        this.context = context;
        this.folders = folders;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Plus one for the create tile; folders must be non-null.
        return folders.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Layout ids serve as view types and are inflated directly by onCreateViewHolder.
        int layoutId;
        if (position == 0) {
            layoutId = R.layout.item_addfolder_view;
        } else {
            layoutId = R.layout.item_mystory_view_v2;
        }
        return layoutId;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // onClick reads the position from this tag, so it is refreshed on every bind, the create
        // tile included.
        holder.itemView.setTag(position);

        if (holder instanceof SelectFolderViewHolder) {
            ((SelectFolderViewHolder) holder).setData(position - 1);
        }
    }

    @Override
    public void onClick(View v) {
        // Relies on onBindViewHolder having set an Integer tag before the view can be tapped.
        int position = (int) v.getTag();
        if (position == 0) {
            if (listener != null) {
                listener.onCreateFolder();
            }
        } else {
            position = position - 1;
            // Taps on rows whose folder is no longer in the list are ignored.
            if (position < folders.size()) {
                if (listener != null) {
                    listener.onFolderSelected(folders.get(position));
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        // Width is truncated before the height scaling: a 1080px screen at density 3 gives (1080 -
        // 60) / 2 = 510px wide and 510 * 333 / 181 = 938px tall.
        view.getLayoutParams().width = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(20f)) / 2;
        view.getLayoutParams().height = (int) ((DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(20f)) / 2 * 333 / 181f);
        view.setOnClickListener(this);

        if (viewType == R.layout.item_mystory_view_v2) {
            return new SelectFolderViewHolder(view);
        } else {
            return new CreateFolderViewHolder(view);
        }
    }

    public class SelectFolderViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverView;
        private ImageView lockFlag;

        private View deleteMask;
        private ImageView deleteFlag;

        private LinearLayout dirNameView;

        private TextView dirName;
        private ImageView renameButton;

        public SelectFolderViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.cover_image);
            lockFlag = itemView.findViewById(R.id.lock_flag);

            deleteMask = itemView.findViewById(R.id.delete_mask);
            deleteFlag = itemView.findViewById(R.id.delete_flag);

            dirNameView = itemView.findViewById(R.id.dir_name_view);

            dirName = itemView.findViewById(R.id.dir_name);
            renameButton = itemView.findViewById(R.id.rename_btn);

            // Selection mode: the name strip shows and the delete, rename and lock controls are
            // hidden once here; setData never changes them.
            dirNameView.setVisibility(View.VISIBLE);

            deleteMask.setVisibility(View.INVISIBLE);
            deleteFlag.setVisibility(View.INVISIBLE);

            renameButton.setVisibility(View.GONE);
            lockFlag.setVisibility(View.INVISIBLE);
        }

        /**
         * position is the folder index, already shifted past the create tile.
         */
        public void setData(int position) {
            if (position >= folders.size()) {
                return;
            }

            UserWorkUnit data = folders.get(position);
            Glide.with(context).load(data.cover).into(coverView);

            dirName.setText(data.dirName);
        }
    }

    public class CreateFolderViewHolder extends RecyclerView.ViewHolder {

        public CreateFolderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface FolderActionListener {
        void onFolderSelected(UserWorkUnit folder);

        void onCreateFolder();
    }

}
