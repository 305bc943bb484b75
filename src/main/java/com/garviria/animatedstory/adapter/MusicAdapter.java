/*
 * Lists music choices behind two fixed entries: position 0 is "none", position 1 is "local", and
 * position n of 2 or more shows sounds.get(n - 2). That is why the count is sounds.size() + 2.
 * selectedIndex holds the highlighted adapter position and lastClickPos the last tapped one; every
 * view holder shares both, and taps or setSelectPos change them. A tap on a sound that is bundled
 * or already downloaded selects it and notifies the listener, and a second tap on the selected
 * sound asks for cropping. A tap on a sound that is not yet present starts its download. Binds
 * with a payload refresh only the download overlay of a sound row.
 */
package com.garviria.animatedstory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garviria.animatedstory.bean.SoundConfig;
import com.garviria.instories.R;
import com.prilaren.utils.AppContextHolder;

import app.download.DownloadState;
import app.cache.ResourceDownloader;

import java.util.List;

public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MusicViewHolder> {
    private Context context;
    private List<SoundConfig> sounds;
    /**
     * Starts at 0, so the "none" entry is highlighted before any choice is made.
     */
    private int selectedIndex = 0;
    private OnMusicActionListener listener;
    /**
     * Set by every tap, including one that only starts a download, so it can differ from
     * selectedIndex.
     */
    private int lastClickPos = 0;

    public MusicAdapter(Context context, List<SoundConfig> sounds, OnMusicActionListener listener) {
        this.listener = listener;
        this.context = context;
        this.sounds = sounds;
    }


    public int getLastClickPos() {
        return lastClickPos;
    }

    @Override
    public void onBindViewHolder(@NonNull MusicViewHolder holder, int position) {
        SoundConfig sound = null;
        // The two fixed rows get a null sound; bind works from the index alone for them.
        if (position >= 2) {
            sound = sounds.get(position - 2);
        }
        // The adapter position is stored here for onClick to read back.
        holder.itemView.setTag(position);
        holder.bind(sound, position);
    }

    @Override
    public void onBindViewHolder(@NonNull MusicViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // A payload bind on either fixed row changes nothing.
            if (position >= 2 ) {
                SoundConfig material = sounds.get(position-2);
                // Bundled sounds have no download state, so their overlay is left as it is.
                if (!material.isNative) {
                    DownloadState state = ResourceDownloader.getInstance().ensureSoundM4a(material.filename);
                    if (state == DownloadState.SUCCESS) {
                        holder.progressText.setVisibility(View.GONE);
                        holder.downloadIcon.setVisibility(View.GONE);
                        holder.maskIcon.setVisibility(View.GONE);
                    } else if (state == DownloadState.ING) {
                        holder.progressText.setVisibility(View.VISIBLE);
                        // Shows the percentage from getPercent, for example 42 shows "42%".
                        holder.progressText.setText(material.getPercent() + "%");
                        holder.downloadIcon.setVisibility(View.GONE);
                        holder.maskIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.progressText.setVisibility(View.GONE);
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                        holder.maskIcon.setVisibility(View.GONE);
                    }
                }
            }

        }
    }

    @Override
    public int getItemCount() {
        return sounds.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_music;
    }

    @NonNull
    @Override
    public MusicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the context given to the constructor, not the application context.
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        return new MusicViewHolder(view);
    }



    public class MusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * The sound from this holder's last bind, used by onClick; it is set only for rows at
         * position 2 or more.
         */
        private SoundConfig sound;
        private ImageView maskIcon;
        private ImageView thumbnail;
        private ImageView iconImage;
        private TextView progressText;
        private TextView nameText;
        private ImageView downloadIcon;
        private ImageView background;
        private ImageView selectIcon;
        private ImageView selectIcon2;

        public MusicViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv_image);
            iconImage = itemView.findViewById(R.id.image);
            progressText = itemView.findViewById(R.id.tv_progress);
            nameText = itemView.findViewById(R.id.tv_name);
            downloadIcon = itemView.findViewById(R.id.iv_download);
            background = itemView.findViewById(R.id.bg);
            selectIcon = itemView.findViewById(R.id.iv_select);
            selectIcon2 = itemView.findViewById(R.id.iv_select2);
            maskIcon = itemView.findViewById(R.id.iv_mask);
            itemView.setOnClickListener(this);
        }

        public void bind(SoundConfig sound, int index) {
            // The fixed rows hide every sound-related view, so a recycled sound row keeps no stale
            // thumbnail, progress text or selection mark.
            if (index < 2) {
                if (index == 0) {
                    Glide.with(AppContextHolder.appContext)
                            .load(R.drawable.icon_local_sel)
                            .into(iconImage);
                    // Row 0 shows selectIcon2 when selected; row 1 never shows a selection mark,
                    // even when selectedIndex is 1.
                    if (selectedIndex == 0) {
                        selectIcon2.setVisibility(View.VISIBLE);
                    } else {
                        selectIcon2.setVisibility(View.GONE);
                    }
                    nameText.setText(R.string.none);
                } else if (index == 1) {
                    Glide.with(AppContextHolder.appContext)
                            .load(R.drawable.icon_local_def)
                            .into(iconImage);
                    selectIcon2.setVisibility(View.GONE);
                    nameText.setText(R.string.local);
                }
                iconImage.setVisibility(View.VISIBLE);
                thumbnail.setVisibility(View.GONE);
                background.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.GONE);
                maskIcon.setVisibility(View.GONE);
                selectIcon.setVisibility(View.GONE);
            } else {
                this.sound = sound;
                nameText.setText(sound.title);
                background.setVisibility(View.VISIBLE);
                iconImage.setVisibility(View.GONE);
                // Bundled sounds show no thumbnail and no download overlay.
                if (sound.isNative) {
                    thumbnail.setVisibility(View.GONE);
                    progressText.setVisibility(View.GONE);
                    downloadIcon.setVisibility(View.GONE);
                    maskIcon.setVisibility(View.GONE);
                } else {
                    thumbnail.setVisibility(View.VISIBLE);
                    // The thumbnail is read from the APK assets, named by the sound's title.
                    String path = "file:///android_asset/dynamic_assets/thumbnail/music/" + sound.title + ".png";
                    Glide.with(AppContextHolder.appContext)
                            .load(path)
                            .into(thumbnail);
                    // SUCCESS hides the overlay, ING shows the percentage over a mask, and any
                    // other state shows the download icon.
                    DownloadState state = ResourceDownloader.getInstance().ensureSoundM4a(sound.filename);
                    if (state == DownloadState.SUCCESS) {
                        progressText.setVisibility(View.GONE);
                        downloadIcon.setVisibility(View.GONE);
                        maskIcon.setVisibility(View.GONE);
                    } else if (state == DownloadState.ING) {
                        progressText.setVisibility(View.VISIBLE);
                        progressText.setText(sound.getPercent() + "%");
                        downloadIcon.setVisibility(View.GONE);
                        maskIcon.setVisibility(View.VISIBLE);
                    } else {
                        progressText.setVisibility(View.GONE);
                        downloadIcon.setVisibility(View.VISIBLE);
                        maskIcon.setVisibility(View.GONE);
                    }
                }
                // A selected sound row shows both selection icons.
                if (selectedIndex == index) {
                    selectIcon2.setVisibility(View.VISIBLE);
                    selectIcon.setVisibility(View.VISIBLE);
                } else {
                    selectIcon2.setVisibility(View.GONE);
                    selectIcon.setVisibility(View.GONE);
                }
            }

        }

        @Override
        public void onClick(View v) {
            // The position comes from the tag written in onBindViewHolder.
            int pos = (int) v.getTag();
            lastClickPos = pos;
            if (pos == 0) {
                selectedIndex = 0;
                if (listener != null) {
                    listener.onNoneMusicClick();
                }
            } else if (pos == 1) {
                selectedIndex = 1;
                if (listener != null) {
                    listener.onLocalMusicClick();
                }
            } else {
                // A second tap on the selected sound asks for cropping instead of selecting it
                // again.
                if (selectedIndex == pos) {
                    if (listener != null) {
                        listener.onCropMusic();
                    }
                } else {
                    // Checks the sound from this holder's last bind.
                    DownloadState state = ResourceDownloader.getInstance().ensureSoundM4a(sound.filename);
                    // A bundled sound can be selected whatever its download state.
                    if (state == DownloadState.SUCCESS || sound.isNative) {
                        selectedIndex = pos;
                        if (listener != null) {
                            listener.onMusicSelect(sound);
                        }
                    } else {
                        // No second download starts while one is in progress. The selection stays
                        // unchanged until the file is present, so the sound has to be tapped again
                        // once the download finishes.
                        if (state != DownloadState.ING) {
                            ResourceDownloader.getInstance().downloadSoundM4a(sound);
                        }
                    }
                }
            }
            // Every tap rebinds all rows, so the selection marks and overlays match the new state.
            notifyDataSetChanged();
        }
    }

    public interface OnMusicActionListener {
        void onNoneMusicClick();

        void onLocalMusicClick();

        void onMusicSelect(SoundConfig sound);

        void onCropMusic();
    }

    /**
     * Moves the selection from outside without calling the listener; pos is an adapter position,
     * so sound i is at i + 2.
     */
    public void setSelectPos(int pos) {
        selectedIndex = pos;
        lastClickPos = pos;
        notifyDataSetChanged();
    }
}
