/*
 * Shows a fixed row of slots for chosen media, where a null entry is an empty slot and
 * selectedIndex marks the slot the next pick fills. Tapping a thumbnail moves the selection, and
 * the cancel button empties a slot without shrinking the list. replaceSelected writes into the
 * selected slot and moves on to the next one. The list passed in is kept rather than copied, so
 * these edits are visible to its owner, and onListChanged reports the remaining non-null items.
 */
package com.prilaren.instories.mediaselector.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.prilaren.instories.R;
import com.prilaren.instories.mediaselector.config.PictureMimeType;
import com.prilaren.instories.mediaselector.config.PictureSelectionConfig;
import com.prilaren.instories.mediaselector.entity.LocalMedia;
import com.prilaren.instories.mediaselector.tools.ImageLoadUtils;
import com.prilaren.instories.mediaselector.tools.TimeFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class AddPhotoSelectedAdapter extends RecyclerView.Adapter<AddPhotoSelectedAdapter.SelectedViewHolder> {

    private Context context;
    private int overrideWidth;
    private int overrideHeight;
    private float sizeMultiplier;
    private List<LocalMedia> mediaList;
    /**
     * Starts at 0, so the first slot is selected until the user taps another.
     */
    private int selectedIndex;
    private OnSelectedListChangeListener listChangeListener;

    public AddPhotoSelectedAdapter(Context context, List<LocalMedia> mediaList, PictureSelectionConfig config) {
        this.context = context;
        this.mediaList = mediaList;
        this.overrideWidth = config.overrideWidth;
        this.overrideHeight = config.overrideHeight;
        this.sizeMultiplier = config.sizeMultiplier;
    }

    @NonNull
    @Override
    public SelectedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the layout id returned by getItemViewType, so it can be inflated directly.
        View itemView = LayoutInflater.from(context).inflate(viewType, parent, false);
        return new SelectedViewHolder(itemView);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(@NonNull SelectedViewHolder holder, int position) {
        LocalMedia media = mediaList.get(position);
        if (media != null) {
            holder.bgImage.setVisibility(View.INVISIBLE);
            final String path = media.getPath();
            final int pictureType = PictureMimeType.isPictureType(media.getPictureType());

			{
				Drawable drawable = ContextCompat.getDrawable(context, R.drawable.video_icon);
				ImageLoadUtils.setTextDrawable(holder.durationText, drawable, 0);
				// The duration label appears only for type 2, which the code treats as video.
				holder.durationText.setVisibility(pictureType == 2 ? View.VISIBLE : View.GONE);
			}
			long duration = media.getDuration();
			holder.durationText.setText(TimeFormatUtils.formatDuration(duration));

            com.bumptech.glide.request.BaseRequestOptions<RequestOptions> options = new RequestOptions();
            // If either override dimension is positive, both go to override; otherwise
            // sizeMultiplier scales the thumbnail.
            if (overrideWidth <= 0 && overrideHeight <= 0) {
                options.sizeMultiplier(sizeMultiplier);
            } else {
                options.override(overrideWidth, overrideHeight);
            }

            options.diskCacheStrategy(DiskCacheStrategy.ALL);
            options.centerCrop();
            options.placeholder(R.drawable.image_placeholder);
            Glide.with(context)
                    .asBitmap()
                    .load(path)
                    .apply(options)
                    .into(holder.pictureImage);
        } else {
            // An empty slot shows the add background. Clearing the Glide target stops a recycled
            // view from keeping the previous thumbnail.
            holder.bgImage.setVisibility(View.VISIBLE);
            holder.durationText.setVisibility(View.INVISIBLE);

            Glide.with(context).clear(holder.pictureImage);
            holder.pictureImage.setBackgroundResource(R.drawable.image_placeholder);
        }

        holder.selectView.setVisibility(selectedIndex == position ? View.VISIBLE : View.INVISIBLE);

        // Both listeners use the bind-time position. Every change triggers a full rebind, which
        // reattaches them with current positions.
        holder.pictureImage.setOnClickListener(v -> {
            selectedIndex = position;
            notifyDataSetChanged();
        });

        holder.cancelImage.setOnClickListener(v -> {
            // Removing and reinserting null keeps the list length, so slot positions and
            // selectedIndex stay valid.
            mediaList.remove(position);
            mediaList.add(position, null);

            notifyDataSetChanged();

            if (listChangeListener != null) {
                listChangeListener.onListChanged(getNonNullMedia());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mediaList == null ? 0 : mediaList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A single layout id serves as the only view type.
        return R.layout.item_picture_selected;
    }

    static class SelectedViewHolder extends RecyclerView.ViewHolder {

        private ImageView bgImage;
        private ImageView pictureImage;
        private ImageView cancelImage;
        private TextView durationText;
        private View selectView;

        public SelectedViewHolder(@NonNull View itemView) {
            super(itemView);

            bgImage = itemView.findViewById(R.id.iv_add_mode_bg);
            pictureImage = itemView.findViewById(R.id.iv_picture);
            cancelImage = itemView.findViewById(R.id.iv_cancel);
            durationText = itemView.findViewById(R.id.tv_duration);
            selectView = itemView.findViewById(R.id.v_select);
        }
    }

    public void setMediaList(List<LocalMedia> mediaList) {
        this.mediaList = mediaList;
        notifyDataSetChanged();
    }

    public List<LocalMedia> getMediaList() {
        return mediaList;
    }

    /**
     * Builds a new list, so callers can change it without touching the slots.
     */
    public List<LocalMedia> getNonNullMedia() {
        List<LocalMedia> list = new ArrayList<>();

        if (mediaList != null) {
            for (LocalMedia media : mediaList) {
                if (media != null) {
                    list.add(media);
                }
            }
        }

        return list;
    }

    /**
     * Skips empty slots and the selected slot; for example, [A, B, null] with selectedIndex 1
     * gives [A].
     */
    public List<LocalMedia> getMediaExceptSelected() {
        List<LocalMedia> list = new ArrayList<>();

        if (mediaList != null) {
            for (int i = 0; i < mediaList.size(); i++) {
                LocalMedia media = mediaList.get(i);
                if ((media != null) && (i != selectedIndex)) {
                    list.add(media);
                }
            }
        }

        return list;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Does nothing without a list or with selectedIndex out of range. Example: with three slots
     * and selectedIndex 0, the media goes into slot 0 and selectedIndex becomes 1. At slot 2, the
     * last, it stays 2, so the next call overwrites that slot.
     */
    public void replaceSelected(LocalMedia media) {
        if (mediaList == null) {
            return;
        }

        if ((selectedIndex < 0) || (selectedIndex >= mediaList.size())) {
            return;
        }

        mediaList.remove(selectedIndex);
        mediaList.add(selectedIndex, media);

        if (selectedIndex < (mediaList.size() - 1)) {
            selectedIndex++;
        }

        notifyDataSetChanged();
    }

    public void setListChangeListener(OnSelectedListChangeListener listChangeListener) {
        this.listChangeListener = listChangeListener;
    }

    public interface OnSelectedListChangeListener {

        void onListChanged(List<LocalMedia> list);
    }
}
