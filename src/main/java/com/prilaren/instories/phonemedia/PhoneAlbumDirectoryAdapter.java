/*
 * Shows the phone's media albums, one row each, with a rounded thumbnail of the first item, the
 * album name, the item count, and a mark when any items in it are selected. Selection state is
 * stored on the PhoneMediaAlbum objects themselves. A click clears the selected flag on every
 * album, sets it on the clicked one, redraws all rows and passes the album's name and media list
 * to the listener. setAlbums replaces the whole list and redraws.
 */
package com.prilaren.instories.phonemedia;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.prilaren.instories.R;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class PhoneAlbumDirectoryAdapter extends RecyclerView.Adapter<PhoneAlbumDirectoryAdapter.AlbumViewHolder> {
    private Context context;
    private OnAlbumClickListener listener;
    private List<PhoneMediaAlbum> albums = new ArrayList<>();
    private int selectedIndex;

    public PhoneAlbumDirectoryAdapter(Context context) {
        this.context = context;
    }

    public void setAlbums(List<PhoneMediaAlbum> albums) {
        // Stores the caller's list reference; getAlbums replaces a null list with an empty one.
        this.albums = albums;
        notifyDataSetChanged();
    }

    public List<PhoneMediaAlbum> getAlbums() {
        if (null == albums) {
            albums = new ArrayList<>();
        }
        return this.albums;
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        PhoneMediaAlbum album = albums.get(position);
        String folderName = album.name;
        int imageNum = album.media.size();
        // An album with no media has no first item, so an empty path is passed to Glide.
        String path = album.media.size() > 0 ? album.media.get(0).uri : "";
        boolean isChecked = album.selected;
        int selectedCount = album.selectedCount;
        // The mark shows whenever selectedCount is above zero.
        if (selectedCount <= 0) {
            holder.signView.setVisibility(View.INVISIBLE);
        } else {
            holder.signView.setVisibility(View.VISIBLE);
        }

        holder.itemView.setSelected(isChecked);
        // Requests a 160x160 centre crop, scaled down by sizeMultiplier 0.5, with both the source
        // and the transformed result cached on disk.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ic_placeholder).centerCrop().sizeMultiplier(0.5f).diskCacheStrategy(DiskCacheStrategy.ALL).override(160, 160);

        Glide.with(holder.itemView.getContext())
                .asBitmap()
                .load(path)
                .apply(options)
                .into(new BitmapImageViewTarget(holder.firstImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCornerRadius(8); //变成圆角
                        holder.firstImage.setImageDrawable(circularBitmapDrawable);
                    }
                });
        holder.imageCount.setText("(" + imageNum + ")");
        holder.folderName.setText(folderName);
        // Each bind creates a new listener that captures this row's album. When no listener is
        // set, a click changes nothing, not even the selected flags.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    for (PhoneMediaAlbum a : albums) {
                        a.selected = false;
                    }
                    // The flags are updated and a redraw is requested before the listener is
                    // called.
                    album.selected = true;

                    notifyDataSetChanged();
                    listener.onItemClick(album.name, album.media);
                }
            }
        });
    }

    @Override
    @NotNull
    public AlbumViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.picture_album_folder_item, parent, false);
        return new AlbumViewHolder(inflate);
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setOnItemClickListener(OnAlbumClickListener listener) {
        this.listener = listener;
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder {
        ImageView firstImage;
        TextView signView;
        TextView folderName;
        TextView imageCount;

        public AlbumViewHolder(View view) {
            super(view);
            firstImage = view.findViewById(R.id.first_image);
            folderName = view.findViewById(R.id.tv_folder_name);
            imageCount = view.findViewById(R.id.image_num);
            signView = view.findViewById(R.id.tv_sign);
        }
    }

    public interface OnAlbumClickListener {
        void onItemClick(String folderName, List<PhoneMedia> images);
    }
}
