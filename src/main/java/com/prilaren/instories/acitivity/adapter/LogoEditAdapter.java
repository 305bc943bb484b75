/*
 * Shows a fixed row of five slots for choosing a logo: an upload slot, a make slot, then up to
 * three saved logos whose file names come from logoPaths. Every slot inflates the same layout, and
 * the holder switches which part of it is visible. Tapping a logo marks it selected and reports
 * its full path, built from StoragePaths2's logo directory, to the LogoEditListener. Selection
 * changes are sent as a payload so that only the selected marks change and the images are not
 * reloaded.
 */
package com.prilaren.instories.acitivity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prilaren.instories.R;
import com.prilaren.instories.manager.StoragePaths2;
import com.prilaren.instories.util.ThreadUtils;

import java.util.List;

public class LogoEditAdapter extends RecyclerView.Adapter<LogoEditAdapter.LogoViewHolder> {
    /**
     * getItemCount returns this fixed count; since two fixed slots come first, at most three logos
     * appear and any later logoPaths entries are not shown.
     */
    private static final int MAX_ITEM_COUNT = 5;

    /**
     * These values are compared with positions, not view types: slot 0 is upload, slot 1 is make,
     * and slots 2 onward are logos.
     */
    private static final int TYPE_UPLOAD = 0;
    private static final int TYPE_MAKE = 1;
    private static final int TYPE_LOGO = 2;

    private Context context;
    private LogoEditListener listener;
    private List<String> logoPaths;


    public LogoEditAdapter(Context context) {
        this.context = context;
    }

    public List<String> getLogoPaths() {
        return logoPaths;
    }

    @Override
    public void onBindViewHolder(final @NonNull LogoViewHolder holder, final int position) {
        if (position == TYPE_UPLOAD) {
            holder.uploadBtn.setOnClickListener(
                    v -> {
                        if (listener != null) {
                            listener.onUploadClick();
                        }
                    });

            holder.showUploadView();
        } else if (position == TYPE_MAKE) {
            holder.makeBtn.setOnClickListener(
                    v -> {
                        if (listener != null) {
                            listener.onMakeClick();
                        }
                    });

            holder.showMakeView();
        } else {
            holder.showLogoView();
            // A recycled logo slot loses its old image and click handler first, so a slot with no
            // path shows nothing and ignores taps.
            Glide.with(context).clear(holder.logoImage);
            holder.logoImage.setOnClickListener(null);

            // Logo slots start at 2, so slot 2 shows logoPaths[0]; e.g. with a single path, slots
            // 3 and 4 stay empty.
            int logoIdx = position - 2;
            if (logoPaths != null && logoIdx >= 0 && logoIdx < logoPaths.size()) {
                String logoPath = logoPaths.get(logoIdx);
                // An empty path gets no image but still gets the click listener below.
                if (!TextUtils.isEmpty(logoPath)) {
                    Glide.with(context)
                            .load(StoragePaths2.getInstance().getLogoDir() + logoPath)
                            .into(holder.logoImage);
                }

                holder.logoImage.setOnClickListener(
                        v -> {
                            selectLogo(position);

                            if (listener != null) {
                                // The path reported is the logo directory joined with the stored
                                // file name.
                                listener.onLogoClick(StoragePaths2.getInstance().getLogoDir() + logoPath);
                            }
                        });
            }
        }
    }

    /**
     * Marker payload meaning only the selected mark needs updating.
     */
    private static final int PAYLOAD_SELECTION = 1024;

    /**
     * Starts at 0, which is not a logo slot, so no logo is selected at first.
     */
    private int selectedPosition;

    @Override
    public void onBindViewHolder(
            final @NonNull LogoViewHolder holder,
            final int position,
            final @NonNull List<Object> payloads) {
        // Without a payload the slot is fully rebound; with one, only a logo slot's selected mark
        // is set from selectedPosition, and its loaded image is kept.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            if (position >= TYPE_LOGO && position < MAX_ITEM_COUNT) {
                // Only the first payload is read and unboxed to int, which matches the
                // PAYLOAD_SELECTION value that selectLogo sends.
                if ((int) payloads.get(0) == PAYLOAD_SELECTION) {
                    if (position == selectedPosition) {
                        holder.selectedIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.selectedIcon.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    @NonNull
    @Override
    public LogoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        return new LogoViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return MAX_ITEM_COUNT;
    }

    @Override
    public int getItemViewType(int viewType) {
        // The layout resource id doubles as the view type for onCreateViewHolder.
        return R.layout.recycler_loge_item;
    }

    public void setListener(LogoEditListener listener) {
        this.listener = listener;
    }

    public void setLogoPaths(List<String> logoPaths) {
        this.logoPaths = logoPaths;

        // The list is replaced at once, but the refresh goes through ThreadUtils.runOnUiThread,
        // since RecyclerView notifications belong on the main thread.
        ThreadUtils.runOnUiThread(
                () -> {
                    notifyDataSetChanged();
                });
    }

    /**
     * Ignores repeats and non-logo slots. Both the old and new slots are refreshed with the
     * payload; e.g. going from 3 to 4 hides the mark on 3 and shows it on 4. On the first pick the
     * old slot is 0, which the payload bind skips.
     */
    public void selectLogo(int position) {
        if (position != selectedPosition && position >= TYPE_LOGO && position < MAX_ITEM_COUNT) {
            int oldSelectedPosition = selectedPosition;
            this.selectedPosition = position;

            notifyItemChanged(oldSelectedPosition, PAYLOAD_SELECTION);
            notifyItemChanged(selectedPosition, PAYLOAD_SELECTION);
        }
    }

    static class LogoViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout uploadBtn;
        private RelativeLayout makeBtn;
        private ImageView selectedIcon;
        private ImageView logoImage;
        private RelativeLayout logoContainer;

        public LogoViewHolder(@NonNull View itemView) {
            super(itemView);
            uploadBtn = itemView.findViewById(R.id.rl_upload);
            makeBtn = itemView.findViewById(R.id.rl_make);
            selectedIcon = itemView.findViewById(R.id.iv_selected);
            logoImage = itemView.findViewById(R.id.iv_logo);
            logoContainer = itemView.findViewById(R.id.rl_logo_container);
        }

        /**
         * Each show method makes one of the three areas visible and hides the selected mark, which
         * only the payload bind turns on.
         */
        private void showUploadView() {
            uploadBtn.setVisibility(View.VISIBLE);
            makeBtn.setVisibility(View.INVISIBLE);
            selectedIcon.setVisibility(View.INVISIBLE);
            logoContainer.setVisibility(View.INVISIBLE);
        }

        private void showMakeView() {
            makeBtn.setVisibility(View.VISIBLE);
            uploadBtn.setVisibility(View.INVISIBLE);
            selectedIcon.setVisibility(View.INVISIBLE);
            logoContainer.setVisibility(View.INVISIBLE);
        }

        private void showLogoView() {
            logoContainer.setVisibility(View.VISIBLE);
            makeBtn.setVisibility(View.INVISIBLE);
            uploadBtn.setVisibility(View.INVISIBLE);
            selectedIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Implemented by the host to handle taps on the upload slot, the make slot and a logo.
     */
    public interface LogoEditListener {
        void onUploadClick();

        void onMakeClick();

        void onLogoClick(String logoPath);
    }
}
