/*
 * Shows Unsplash photos as grid cells sized to each preview's aspect ratio, loads each small image
 * with Glide and hands a tapped photo to the listener. setPhotos swaps the list and rebinds every
 * row. selectPosition moves the single highlight by notifying the new and the old row with
 * SELECT_PAYLOAD, which redraws only the highlight and does not reload the image. The selection is
 * kept as a position, so it stays on the same index when the list is replaced.
 */
package com.prilaren.instories.acitivity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prilaren.instories.R;
import com.prilaren.instories.background.unsplash.model.UnsplashPhoto;
import com.prilaren.instories.mediaselector.widget.PictureSelectView;
import com.prilaren.instories.util.DisplayUtils;

import java.util.List;

/**
 * Three-column grid of Unsplash previews, with at most one selected position.
 */
public class BackgroundFreePhotoAdapter extends RecyclerView.Adapter<BackgroundFreePhotoAdapter.FreePhotoViewHolder> {

    /**
     * -2 matches no row index, so updateSelectState highlights nothing and the range check in
     * selectPosition skips refreshing an old row.
     */
    public static final int NO_SELECTED_POSITION = -2;
    public static final int ITEM_SPACING = DisplayUtils.dpToPx(3.0F);

    private static final int SELECT_PAYLOAD = 22;

    private List<UnsplashPhoto> photos;
    private Context context;

    private int selectedPosition = NO_SELECTED_POSITION;
    private OnFreePhotoClickListener listener;

    public BackgroundFreePhotoAdapter(Context context) {
        this.context = context;
    }

    public List<UnsplashPhoto> getPhotos() {
        return photos;
    }

    @Override
    public void onBindViewHolder(@NonNull FreePhotoViewHolder holder, int position) {
        holder.setData(position);
    }

    @Override
    public void onBindViewHolder(@NonNull FreePhotoViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full bind. Otherwise only the first payload is read, and
        // any value other than SELECT_PAYLOAD changes nothing.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            int event = (int) payloads.get(0);

            switch (event) {
                case SELECT_PAYLOAD:
                    holder.updateSelectState(position);
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Before setPhotos the list is null, so the grid has no rows and setData is never reached.
        return photos == null ? 0 :photos.size();
    }

    @NonNull
    @Override
    public FreePhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_background_free_photo, null);
        return new FreePhotoViewHolder(itemView);
    }

    class FreePhotoViewHolder extends RecyclerView.ViewHolder {

        private ImageView cover;
        private PictureSelectView selectView;
        private ImageView selectIcon;

        public FreePhotoViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_content);
            selectView = itemView.findViewById(R.id.v_select);
            selectIcon = itemView.findViewById(R.id.iv_select);
        }

        private void applyAspectSize(int width, int height) {
            // Column width is the screen width minus two gaps, split in three and rounded. For
            // example, 1080 px with 9 px spacing gives 354 px. Height keeps the preview's ratio,
            // so a 1500x1000 photo becomes 236 px tall.
            int imgWidth = (int)((DisplayUtils.getScreenWidth() - ITEM_SPACING * 2) / 3f + 0.5);
            int imgHeight =  (int)((float)(height * imgWidth) / width) ;

            ViewGroup.LayoutParams params = cover.getLayoutParams();
            params.width = imgWidth;
            params.height = imgHeight;
            cover.setLayoutParams(params);

            params = selectView.getLayoutParams();
            params.width = imgWidth;
            params.height = imgHeight;
            selectView.setLayoutParams(params);
        }

        /**
         * INVISIBLE rather than GONE keeps the icon and overlay in the layout, so toggling the
         * selection does not resize the cell.
         */
        public void updateSelectState(int pos) {
            if (pos == selectedPosition) {
                selectIcon.setVisibility(View.VISIBLE);
                selectView.setVisibility(View.VISIBLE);
            } else {
                selectIcon.setVisibility(View.INVISIBLE);
                selectView.setVisibility(View.INVISIBLE);
            }
        }

        public void setData(int pos) {
            // Skips a position that lies outside the current list.
            if (pos < 0 || pos >= photos.size()) {
                return;
            }

            UnsplashPhoto photo = photos.get(pos);
            // A null entry returns before any view is touched, so the cell keeps whatever it
            // showed before.
            if (photo == null) return;

            applyAspectSize(photo.width, photo.height);
            updateSelectState(pos);

            // A photo without urls passes null to Glide.
            Glide.with(context).load(photo.urls != null ? photo.urls.small : null).into(cover);

            // The listener field is read at tap time, so a listener set after binding still gets
            // the click. It receives the photo itself, not its position.
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onFreePhotoItemClick(photo);
                }
            });

        }
    }

    public void setOnPhotoClickListener(OnFreePhotoClickListener listener) {
        this.listener = listener;
    }

    /**
     * selectedPosition is not reset here, so after a swap the highlight falls on whatever photo
     * now sits at that index.
     */
    public void setPhotos(List<UnsplashPhoto> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    /**
     * Example with 10 photos and row 2 selected: selectPosition(5) stores 5, refreshes row 5, then
     * refreshes row 2 so its highlight turns off. selectPosition(-1) clears the selection and
     * refreshes only row 2.
     */
    public void selectPosition(int position) {
        int lastSelect = selectedPosition;
        if (position >= 0 && position < getItemCount()) {
            selectedPosition = position;
            notifyItemChanged(position, SELECT_PAYLOAD);
        } else {
            selectedPosition = NO_SELECTED_POSITION;
        }

        // The old row is refreshed after the new value is stored, so its rebind sees that it is no
        // longer selected.
        if (lastSelect >= 0 && lastSelect < getItemCount()) {
            notifyItemChanged(lastSelect, SELECT_PAYLOAD);
        }
    }

    public interface OnFreePhotoClickListener {
        void onFreePhotoItemClick(UnsplashPhoto photo);
    }
}
