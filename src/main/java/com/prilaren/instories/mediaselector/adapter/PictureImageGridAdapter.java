/*
 * The owner supplies media with bindImagesData and an earlier selection with bindSelectImages. It
 * then hears through OnPhotoSelectChangedListener: onChange after every edit of the selection,
 * onTakePhoto from the camera tile and onPictureClick for previews. Selection is matched by file
 * path, not object identity, and every change renumbers the chosen items 1, 2, 3 in pick order.
 * When the camera tile is shown, grid positions are one ahead of media indexes, and listeners
 * receive the media index.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.prilaren.instories.R;
import com.prilaren.instories.mediaselector.config.PictureMimeType;
import com.prilaren.instories.mediaselector.config.PictureSelectionConfig;
import com.prilaren.instories.mediaselector.entity.LocalMedia;
import com.prilaren.instories.mediaselector.tools.TimeFormatUtils;
import com.prilaren.instories.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The picker's media grid with an optional camera tile first. In multiple mode a tap toggles an
 * item's selection, within config.maxSelectNum items and config.maxVideoNum videos, and a long
 * press previews it; in single mode a tap hands the item to onPictureClick.
 */
public class PictureImageGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_CAMERA = 1;
    private static final int TYPE_PICTURE = 2;
    private final Context context;
    private final PictureSelectionConfig config;
    /**
     * Starts from config.isCamera. setShowCamera changes the item count and every position but
     * does not notify, so the caller must refresh the list afterwards.
     */
    private boolean showCamera;
    private List<LocalMedia> images = new ArrayList<>();
    private List<LocalMedia> selectImages = new ArrayList<>();
    private OnPhotoSelectChangedListener listener;

    public PictureImageGridAdapter(Context context, PictureSelectionConfig config) {
        this.context = context;
        this.config = config;
        this.showCamera = config.isCamera;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public void bindImagesData(List<LocalMedia> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    /**
     * Takes a copy of the given selection, null entries left out.
     */
    public void bindSelectImages(List<LocalMedia> images) {
        // indexOfSelected calls getPath on every entry, so a null entry would throw there.
        // Filtering nulls prevents that.
        List<LocalMedia> selection = new ArrayList<>();
        if (images != null) {
            for (LocalMedia media : images) {
                if (media != null) {
                    selection.add(media);
                }
            }
        }
        this.selectImages = selection;
        numberSelection();
        notifyDataSetChanged();
        if (listener != null) {
            listener.onChange(selectImages);
        }
    }

    public List<LocalMedia> getSelectedImages() {
        if (selectImages == null) {
            selectImages = new ArrayList<>();
        }
        return selectImages;
    }

    public List<LocalMedia> getImages() {
        if (images == null) {
            images = new ArrayList<>();
        }
        return images;
    }

    /**
     * Clears in place, so a list obtained earlier from getSelectedImages is emptied too. The num
     * values on the removed items are left as they were.
     */
    public void clearSelection() {
        selectImages.clear();
        notifyDataSetChanged();
        if (listener != null) {
            listener.onChange(selectImages);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With the camera on, position 0 is always the camera tile and every other position is
        // media.
        return showCamera && position == 0 ? TYPE_CAMERA : TYPE_PICTURE;
    }

    @Override
    public int getItemCount() {
        // One extra item for the camera tile, e.g. 20 media give 21 items.
        return showCamera ? images.size() + 1 : images.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_CAMERA) {
            View view = LayoutInflater.from(context).inflate(R.layout.picture_item_camera, parent, false);
            TextView title = view.findViewById(R.id.tv_title_camera);
            // The tile reads as a recording action in audio mode and as a photo action otherwise.
            title.setText(context.getString(config.mimeType == PictureMimeType.ofAudio()
                    ? R.string.picture_tape : R.string.picture_take_picture));
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.picture_image_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_CAMERA) {
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onTakePhoto();
                }
            });
            return;
        }
        final ViewHolder h = (ViewHolder) holder;
        // With the camera shown, grid position 5 maps to media index 4.
        final int index = showCamera ? position - 1 : position;
        final LocalMedia media = images.get(index);
        // Stores the grid position, camera offset included, on the media object itself.
        media.position = position;
        String pictureType = media.getPictureType();
        int kind = PictureMimeType.isPictureType(pictureType);
        h.gifTag.setVisibility(PictureMimeType.isGif(pictureType) ? View.VISIBLE : View.GONE);
        h.longChartTag.setVisibility(PictureMimeType.isLongImg(media) ? View.VISIBLE : View.GONE);
        // Kinds 2 and 3 are video and audio. The text is formatted even when hidden.
        h.durationText.setVisibility(kind == 2 || kind == 3 ? View.VISIBLE : View.GONE);
        h.durationText.setText(TimeFormatUtils.formatDuration(media.getDuration()));
        // A linear search by path runs for each bound cell, so its cost grows with the selection
        // size.
        boolean selected = indexOfSelected(media) >= 0;
        h.selectMask.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        h.cancelSelect.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        if (config.mimeType == PictureMimeType.ofAudio()) {
            h.image.setImageResource(R.drawable.audio_placeholder);
        } else {
            RequestOptions options = new RequestOptions().placeholder(R.drawable.image_placeholder)
                    .centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            // A fixed target size wins over sizeMultiplier when either dimension is positive. For
            // example, overrideWidth 200 with overrideHeight 0 still takes this branch.
            if (config.overrideWidth > 0 || config.overrideHeight > 0) {
                options = options.override(config.overrideWidth, config.overrideHeight);
            } else {
                options = options.sizeMultiplier(config.sizeMultiplier);
            }
            Glide.with(context).load(media.getPath()).apply(options).into(h.image);
        }
        h.itemView.setOnClickListener(v -> {
            // The file is checked at tap time, so media deleted after loading show a kind-specific
            // toast instead of opening or being selected.
            if (!new File(media.getPath()).exists()) {
                ToastUtils.showToast(PictureMimeType.getMissingFileTip(context, kind));
                return;
            }
            // Single mode reports the tap with the media index; every other mode toggles the
            // selection here.
            if (config.selectionMode == 1) {
                if (listener != null) {
                    listener.onPictureClick(media, index);
                }
            } else {
                toggleSelection(media);
            }
        });
        // A long press always asks for a preview, in either mode, and consumes the event.
        h.itemView.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onPictureClick(media, index);
            }
            return true;
        });
    }

    /**
     * Returns the selection position of an item with the same path, or -1. Every selected item
     * needs a non-null path.
     */
    private int indexOfSelected(LocalMedia media) {
        for (int i = 0; i < selectImages.size(); i++) {
            if (selectImages.get(i).getPath().equals(media.getPath())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds the item, or removes it when it is already chosen. An addition beyond
     * config.maxSelectNum items or config.maxVideoNum videos is refused with a toast.
     */
    private void toggleSelection(LocalMedia media) {
        int index = indexOfSelected(media);
        if (index >= 0) {
            selectImages.remove(index);
        } else {
            // Removal is always allowed; an addition checks the overall cap first. With
            // maxSelectNum 9, the tenth tap on an unselected item is refused.
            if (selectImages.size() >= config.maxSelectNum) {
                ToastUtils.showToast("No more than " + config.maxSelectNum + " items can be added");
                return;
            }
            // Only video kind counts against maxVideoNum. With maxVideoNum 2 and two videos
            // chosen, a third video is refused, but images still go in until maxSelectNum.
            if (PictureMimeType.isPictureType(media.getPictureType()) == 2) {
                int videos = 0;
                for (LocalMedia m : selectImages) {
                    if (PictureMimeType.isPictureType(m.getPictureType()) == 2) {
                        videos++;
                    }
                }
                if (videos >= config.maxVideoNum) {
                    ToastUtils.showToast("You can add no more than " + config.maxVideoNum + " videos");
                    return;
                }
            }
            selectImages.add(media);
        }
        numberSelection();
        notifyDataSetChanged();
        if (listener != null) {
            listener.onChange(selectImages);
        }
    }

    /**
     * Writes the 1-based order into each chosen item, so after the second of three is removed the
     * last becomes 2.
     */
    private void numberSelection() {
        for (int i = 0; i < selectImages.size(); i++) {
            selectImages.get(i).setNum(i + 1);
        }
    }

    public void setOnPhotoSelectChangedListener(OnPhotoSelectChangedListener listener) {
        this.listener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView durationText;
        TextView gifTag;
        TextView longChartTag;
        ImageView cancelSelect;
        View selectMask;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_picture);
            durationText = itemView.findViewById(R.id.tv_duration);
            gifTag = itemView.findViewById(R.id.tv_isGif);
            longChartTag = itemView.findViewById(R.id.tv_long_chart);
            cancelSelect = itemView.findViewById(R.id.cancel_select);
            selectMask = itemView.findViewById(R.id.select_mask);
        }
    }

    public interface OnPhotoSelectChangedListener {
        void onTakePhoto();

        void onChange(List<LocalMedia> selectImages);

        void onPictureClick(LocalMedia media, int position);
    }
}
