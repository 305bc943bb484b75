/*
 * Adapter over a list of LocalMediaFolder rows. The owner hands in the list with bindFolderData
 * and registers a listener. Each tap rewrites the checked flag on every folder in that list,
 * redraws, and reports the folder's name and images. The list is held by reference, so these flag
 * changes are visible to whoever passed it in.
 */
package com.prilaren.instories.mediaselector.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.prilaren.instories.R;
import com.prilaren.instories.mediaselector.entity.LocalMedia;
import com.prilaren.instories.mediaselector.entity.LocalMediaFolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker's album list: cover, name, item count and a sign when the album holds selected
 * items. A tap marks the album as the only checked one and hands its items to the listener.
 */
public class PictureAlbumDirectoryAdapter extends RecyclerView.Adapter<PictureAlbumDirectoryAdapter.ViewHolder> {
    private final Context context;
    private List<LocalMediaFolder> folders = new ArrayList<>();
    private AlbumItemClickListener listener;

    public PictureAlbumDirectoryAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself. getItemCount tolerates a null list, and getFolderData
     * replaces it.
     */
    public void bindFolderData(List<LocalMediaFolder> folders) {
        this.folders = folders;
        notifyDataSetChanged();
    }

    public List<LocalMediaFolder> getFolderData() {
        if (folders == null) {
            folders = new ArrayList<>();
        }
        return folders;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.picture_album_folder_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final LocalMediaFolder folder = folders.get(position);
        // INVISIBLE rather than GONE keeps the sign's space, so the row's layout is the same
        // whether or not the album holds selected items.
        holder.signView.setVisibility(folder.getCheckedNum() > 0 ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setSelected(folder.isChecked());
        Glide.with(context)
                .load(folder.getFirstImagePath())
                .apply(new RequestOptions().placeholder(R.drawable.ic_placeholder).centerCrop().override(160, 160))
                .into(holder.firstImage);
        // The count is shown in brackets, e.g. 12 images become "(12)".
        holder.imageNum.setText("(" + folder.getImageNum() + ")");
        holder.folderName.setText(folder.getName());
        // Without a listener a tap does nothing, and the check mark does not move either.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // Clearing every flag first leaves exactly one folder checked.
                // notifyDataSetChanged then redraws all rows so the old highlight disappears.
                for (LocalMediaFolder f : folders) {
                    f.setChecked(false);
                }
                folder.setChecked(true);
                notifyDataSetChanged();
                listener.onItemClick(folder.getName(), folder.getImages());
            }
        });
    }

    @Override
    public int getItemCount() {
        return folders == null ? 0 : folders.size();
    }

    public void setOnItemClickListener(AlbumItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Finds the four views of a row once per inflated row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView firstImage;
        TextView folderName;
        TextView imageNum;
        TextView signView;

        ViewHolder(View itemView) {
            super(itemView);
            firstImage = itemView.findViewById(R.id.first_image);
            folderName = itemView.findViewById(R.id.tv_folder_name);
            imageNum = itemView.findViewById(R.id.image_num);
            signView = itemView.findViewById(R.id.tv_sign);
        }
    }

    public interface AlbumItemClickListener {
        void onItemClick(String folderName, List<LocalMedia> images);
    }
}
