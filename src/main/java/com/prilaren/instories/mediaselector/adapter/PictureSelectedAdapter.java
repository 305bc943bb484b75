/*
 * Works on its own copy of the given list, so removing an item here leaves the caller's list
 * untouched. The owner learns of removals only through OnSelectedChangeListener, which receives a
 * further copy of what remains. bindData replaces the copy and redraws all rows, which is how
 * changes made elsewhere reach the strip.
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
import com.prilaren.instories.mediaselector.config.PictureMimeType;
import com.prilaren.instories.mediaselector.config.PictureSelectionConfig;
import com.prilaren.instories.mediaselector.entity.LocalMedia;
import com.prilaren.instories.mediaselector.tools.TimeFormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The strip of chosen media under the picker grid; the cancel mark of an item takes it out of
 * the selection.
 */
public class PictureSelectedAdapter extends RecyclerView.Adapter<PictureSelectedAdapter.ViewHolder> {
    private final Context context;
    private final PictureSelectionConfig config;
    private List<LocalMedia> medias;
    private OnSelectedChangeListener listener;

    public PictureSelectedAdapter(Context context, List<LocalMedia> medias, PictureSelectionConfig config) {
        this.context = context;
        this.config = config;
        this.medias = new ArrayList<>(medias);
    }

    public void bindData(List<LocalMedia> medias) {
        this.medias = new ArrayList<>(medias);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_picture_selected, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        LocalMedia media = medias.get(position);
        // Only the video kind shows a duration; audio items keep it hidden here.
        boolean video = PictureMimeType.isPictureType(media.getPictureType()) == 2;
        holder.durationText.setVisibility(video ? View.VISIBLE : View.GONE);
        holder.durationText.setText(TimeFormatUtils.formatDuration(media.getDuration()));
        Glide.with(context).load(media.getPath())
                .apply(new RequestOptions().placeholder(R.drawable.image_placeholder).centerCrop()
                        .sizeMultiplier(config.sizeMultiplier > 0 ? config.sizeMultiplier : 1f))
                .into(holder.pictureImage);
        holder.cancelImage.setOnClickListener(v -> {
            // The position is read at tap time, not captured at bind time, because
            // notifyItemRemoved shifts later rows without rebinding them.
            int index = holder.getAdapterPosition();
            // A holder that is already removed or not yet laid out reports NO_POSITION (-1), and
            // such taps are ignored.
            if (index < 0 || index >= medias.size()) {
                return;
            }
            medias.remove(index);
            // Animates only this row away instead of rebinding the whole list.
            notifyItemRemoved(index);
            if (listener != null) {
                // The listener gets a snapshot, so keeping or changing it cannot alter this
                // adapter's list.
                listener.onSelectedChanged(new ArrayList<>(medias));
            }
        });
    }

    @Override
    public int getItemCount() {
        return medias.size();
    }

    public void setOnSelectedChangeListener(OnSelectedChangeListener listener) {
        this.listener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView pictureImage;
        ImageView cancelImage;
        TextView durationText;

        ViewHolder(View itemView) {
            super(itemView);
            pictureImage = itemView.findViewById(R.id.iv_picture);
            cancelImage = itemView.findViewById(R.id.iv_cancel);
            durationText = itemView.findViewById(R.id.tv_duration);
        }
    }

    public interface OnSelectedChangeListener {
        void onSelectedChanged(List<LocalMedia> selectedMedias);
    }
}
