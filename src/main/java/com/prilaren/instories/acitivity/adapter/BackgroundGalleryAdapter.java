/*
 * Shows the phone's media as a grid, optionally preceded by a camera tile at adapter position 0
 * whose click goes to onTakePhoto. The selected item and the item being copied are tracked by
 * media uri (selectedPath, loadingPath), not by position, so each lookup maps a list index to an
 * adapter position by adding one while the camera tile is shown. Tapping an image copies the file
 * into the background image directory, then selectMedia marks it and passes the copy's path to the
 * listener. State changes are sent to notifyItemChanged as integer payloads, so the payload-aware
 * bind only toggles overlays and does not reload the image.
 */
package com.prilaren.instories.acitivity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.prilaren.instories.R;
import com.prilaren.instories.manager.StoragePaths2;
import com.prilaren.instories.mediaselector.config.PictureMimeType;
import com.prilaren.instories.mediaselector.config.PictureSelectionConfig;
import com.prilaren.instories.mediaselector.tools.ImageLoadUtils;
import com.prilaren.instories.mediaselector.tools.TimeFormatUtils;
import com.prilaren.instories.util.ToastUtils;
import com.prilaren.instories.phonemedia.PhoneMedia;
import com.prilaren.instories.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BackgroundGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Marker meaning "no item" for selectedPath and loadingPath; setLoadingPath and selectMedia
     * fall back to it when the requested uri is not in the list.
     */
    public static final String EMPTY_PATH = "";
    /**
     * Payload codes passed to notifyItemChanged; the payload bind compares the first payload
     * against these two values.
     */
    private static final int UPDATE_COPY_PAYLOAD = 22;
    private static final int UPDATE_SELECT_PAYLOAD = 99;

    /**
     * Holds only real media; while showCamera is true, the item for adapter position p is
     * medias.get(p - 1).
     */
    private List<PhoneMedia> medias = new ArrayList<>();
    private String selectedPath = EMPTY_PATH;
    private String loadingPath = EMPTY_PATH;

    private Context context;

    private boolean showCamera = true;

    /**
     * When both override dimensions are zero or less, the image requests use sizeMultiplier
     * instead.
     */
    private int overrideWidth;
    private int overrideHeight;
    private float sizeMultiplier;

    /**
     * Read only by HeaderViewHolder, where the audio type picks the tape title instead of the
     * take-picture title.
     */
    private int mimeType;

    private GalleryListener listener;

    public BackgroundGalleryAdapter(Context context, PictureSelectionConfig selectionConfig) {
        this.context = context;
        this.showCamera = selectionConfig.isCamera;
        this.overrideWidth = selectionConfig.overrideWidth;
        this.overrideHeight = selectionConfig.overrideHeight;
        this.sizeMultiplier = selectionConfig.sizeMultiplier;
        this.mimeType = selectionConfig.mimeType;
    }

    /**
     * Linear scan that compares the given path with each media uri using equals, so path must not
     * be null. Returns the first match, or -1 when nothing matches.
     */
    private int indexOfPath(String path) {
        for (int i = 0; i < medias.size(); i++) {
            if (path.equals(medias.get(i).uri)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True when the width exceeds three times the height. For example, 3100x1000 gives true and
     * 3000x1000 gives false.
     */
    private boolean isLongChart(PhoneMedia imageSpec) {
        if (imageSpec != null) {
            int height = imageSpec.getHeight();
            int width = imageSpec.getWidth();
            return width > height * 3;
        }
        return false;
    }

    public List<PhoneMedia> getMedias() {
        // setMedias stores whatever list it is given, so a null list is replaced here with an
        // empty one.
        if (medias == null) {
            medias = new ArrayList<>();
        }

        return medias;
    }

    /**
     * Resolves selectedPath against the current list, so it returns null when nothing is selected
     * or when the selected uri is gone after setMedias.
     */
    public PhoneMedia getSelectedMedia() {
        int index = indexOfPath(selectedPath);
        if (index >= 0 && index < medias.size()) {
            return medias.get(index);
        }

        return null;
    }

    @Override
    public int getItemCount() {
        // The camera tile adds one row, so 10 media give 11 items while the tile is shown.
        return showCamera ? medias.size() + 1 : medias.size();
    }

    @Override
    public int getItemViewType(int position) {
        // View type 1 is the camera tile at position 0; every other position is an image row of
        // type 2.
        if (showCamera) {
            if (position == 0) {
                return 1;
            }
        }

        return 2;
    }

    /**
     * Non-static because the constructor reads the adapter's mimeType and context to set the tile
     * title.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        TextView title;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            title = itemView.findViewById(R.id.tv_title_camera);
            String titleString = mimeType == PictureMimeType.ofAudio() ?
                    context.getString(R.string.picture_tape)
                    : context.getString(R.string.picture_take_picture);
            title.setText(titleString);
        }
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {

        View rootView;

        ImageView picture;
        TextView duration;
        TextView gifLabel;
        TextView longChartLabel;
        ImageView cancelIcon;
        View selectMask;
        ProgressBar loadingBar;

        public ImageViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            picture = itemView.findViewById(R.id.iv_picture);
            duration = itemView.findViewById(R.id.tv_duration);
            gifLabel = itemView.findViewById(R.id.tv_isGif);
            longChartLabel = itemView.findViewById(R.id.tv_long_chart);
            cancelIcon = itemView.findViewById(R.id.cancel_select);
            selectMask = itemView.findViewById(R.id.select_mask);
            loadingBar = itemView.findViewById(R.id.pb_loading);
        }
    }

    /**
     * Shows the progress bar only on the holder whose position equals loadingPath's adapter
     * position. When loadingPath is not found, the index is -1. That becomes position 0 (the
     * camera tile) with the tile shown, or stays -1 without it, so no image row shows the bar.
     */
    public void updateCopyState(ImageViewHolder viewHolder, int holderAdapterPos) {
        int indexOfPath = indexOfPath(loadingPath);

        String message = "notifyCopy: " + holderAdapterPos + " " + indexOfPath;
        int adapterPos = indexOfPath;
        if (showCamera) {
            adapterPos += 1;
        }

        if (holderAdapterPos == adapterPos) {
            viewHolder.loadingBar.setVisibility(View.VISIBLE);
        } else {
            viewHolder.loadingBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same position matching as updateCopyState, using selectedPath. The selected row also hides
     * its progress bar, while rows that are not selected leave the bar as it is.
     */
    public void updateSelectState(ImageViewHolder viewHolder, int holderAdapterPos) {
        int indexOfPath = indexOfPath(selectedPath);

        int adapterPos = indexOfPath;
        if (showCamera) {
            adapterPos += 1;
        }

        if (holderAdapterPos == adapterPos) {
            viewHolder.selectMask.setVisibility(View.VISIBLE);
            viewHolder.cancelIcon.setVisibility(View.VISIBLE);
            viewHolder.loadingBar.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.selectMask.setVisibility(View.INVISIBLE);
            viewHolder.cancelIcon.setVisibility(View.INVISIBLE);
        }
    }

    public void setListener(GalleryListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the previous index before loadingPath changes, so both the new row and the old row are
     * refreshed with the copy payload. For example, with the camera tile shown, moving from index
     * 2 to index 5 notifies positions 6 and 3. An unknown path clears loadingPath but still
     * refreshes the old row.
     */
    public void setLoadingPath(String path) {
        int lastIndex = indexOfPath(loadingPath);
        int newIndex = indexOfPath(path);

        if (newIndex >= 0 && newIndex < medias.size()) {
            this.loadingPath = path;
            notifyItemChanged(showCamera ? newIndex + 1 : newIndex, UPDATE_COPY_PAYLOAD);
        } else {
            this.loadingPath = EMPTY_PATH;
        }

        if (lastIndex >= 0 && lastIndex < getItemCount()) {
            notifyItemChanged(showCamera ? lastIndex + 1 : lastIndex, UPDATE_COPY_PAYLOAD);
        }
    }

    /**
     * The list is stored as given and the whole grid rebinds. selectedPath and loadingPath are
     * kept and are matched against the new list on the next lookup.
     */
    public void setMedias(List<PhoneMedia> medias) {
        this.medias = medias;
        notifyDataSetChanged();
    }

    /**
     * Same old/new refresh pattern as setLoadingPath, using the select payload. The listener is
     * called only when the path is found and localPath is not empty, so a path that is not found
     * clears the selection without notifying it.
     */
    public void selectMedia(String path, String localPath) {
        int lastIndex = indexOfPath(selectedPath);
        int newIndex = indexOfPath(path);

        if (newIndex >= 0 && newIndex < medias.size()) {
            this.selectedPath = path;
            notifyItemChanged(showCamera ? newIndex + 1 : newIndex, UPDATE_SELECT_PAYLOAD);

            if (listener != null && !TextUtils.isEmpty(localPath)) {
                listener.onPictureSelect(localPath);
            }
        } else {
            this.selectedPath = EMPTY_PATH;
        }

        if (lastIndex >= 0 && lastIndex < getItemCount()) {
            notifyItemChanged(showCamera ? lastIndex + 1 : lastIndex, UPDATE_SELECT_PAYLOAD);
        }
    }

    /**
     * Sends no notification, even though the item count and every position offset change; the
     * caller has to refresh the list afterwards.
     */
    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        if (viewType == 1) {
            ((HeaderViewHolder) holder).rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTakePhoto();
                    }
                }
            });
        } else {
            ImageViewHolder viewHolder = (ImageViewHolder) holder;

            // Removes the camera tile's offset; for example, position 4 with the tile shown reads
            // medias.get(3).
            int imagePos = showCamera ? position - 1 : position;
            PhoneMedia media = medias.get(imagePos);
            // Writes the holder's current adapter position into the media object itself on each
            // full bind.
            media.id = viewHolder.getAdapterPosition();

            final String path = media.uri;
            String pictureType = media.folderPath;

            updateSelectState(viewHolder, position);

            // Holders are reused, so the GIF label, duration icon and duration visibility are
            // reset on every bind. The duration text below is set but stays hidden.
            viewHolder.gifLabel.setVisibility(View.GONE);
            Drawable video = ContextCompat.getDrawable(context, R.drawable.video_icon);
            ImageLoadUtils.setTextDrawable(viewHolder.duration, video, 0);
            viewHolder.duration.setVisibility(View.GONE);

            boolean longChart = isLongChart(media);
            viewHolder.longChartLabel.setVisibility(longChart ? View.VISIBLE : View.GONE);

            long duration = media.duration;
            viewHolder.duration.setText(TimeFormatUtils.formatDuration(duration));

            BaseRequestOptions<RequestOptions> options = new RequestOptions();
            // An explicit override size wins when either dimension is positive; otherwise the
            // decoded image is scaled by sizeMultiplier.
            if (overrideWidth <= 0 && overrideHeight <= 0) {
                options.sizeMultiplier(sizeMultiplier);
            } else {
                options.override(overrideWidth, overrideHeight);
            }
            options.diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .placeholder(R.drawable.image_placeholder);

            Glide.with(context)
                    .asBitmap()
                    .load(path)
                    .apply(options)
                    .into(viewHolder.picture);

            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks the file at click time, because it may have been deleted after the
                    // list was loaded; a missing file shows a toast and selects nothing.
                    if (!new File(path).exists()) {
                        ToastUtils.show(PictureMimeType.getMissingFileTip(context, PictureMimeType.ofImage()));
                        return;
                    }

                    // Builds the copy name from the whole source path with every "/" replaced by
                    // "_". For example, /sdcard/DCIM/a.jpg becomes _sdcard_DCIM_a.jpg inside the
                    // background directory, so the same source always maps to the same copy.
                    String localPath = StoragePaths2.getInstance()
                            .getBackgroundImageDir()
                            + path.replaceAll("/", "_");

                    // An existing copy is reused; otherwise the file is copied first, and
                    // selectMedia is called after copyFile returns.
                    if (FileUtil.fileExists(localPath)) {
                        selectMedia(path, localPath);
                    } else {
                        FileUtil.copyFile(path, localPath);
                        selectMedia(path, localPath);
                    }
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // A call with no payload, or a call for the camera tile, falls back to the full bind.
        // Otherwise only the first payload is read, and payloads that are not integers, or
        // integers with unknown codes, change nothing.
        if (payloads.isEmpty() || getItemViewType(position) == 1) {
            onBindViewHolder(holder, position);
        } else {
            if (payloads.get(0) instanceof Integer) {
                int event = (int) payloads.get(0);

                switch (event) {
                    case UPDATE_COPY_PAYLOAD:
                        String copyMessage = "onBindViewHolder: UPDATE_COPY" + position;
                        ImageViewHolder copyHolder = (ImageViewHolder) holder;
                        updateCopyState(copyHolder, position);
                        break;
                    case UPDATE_SELECT_PAYLOAD:
                        String selectMessage = "onBindViewHolder: UPDATE_SELECT" + position;
                        ImageViewHolder selectHolder = (ImageViewHolder) holder;
                        updateSelectState(selectHolder, position);
                        break;
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 inflates the camera tile layout; every other type gets the image grid cell.
        if (viewType == 1) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.picture_item_camera, parent, false);
            return new HeaderViewHolder(itemView);
        }

        View itemView = LayoutInflater.from(context).inflate(R.layout.picture_image_grid_item, parent, false);
        return new ImageViewHolder(itemView);
    }

    /**
     * Receives camera-tile clicks and the local copy path of each newly selected image.
     */
    public interface GalleryListener {

        void onTakePhoto();

        void onPictureSelect(String localPath);
    }
}
