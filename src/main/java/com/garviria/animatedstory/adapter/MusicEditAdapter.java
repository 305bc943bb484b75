/*
 * Shows a list of SoundConfig tracks as rows with a title, artist, membership badge and favourite
 * star. Only the one selected row also gets a play or download control, a waveform and the
 * playback time. The adapter holds the state that every view holder reads and writes directly: the
 * selected config, a shared playing flag, the current time in microseconds and a click-debounce
 * timestamp. Row taps either move the selection, toggle playback or start a download, and the
 * result is reported through MusicActionListener. The host pushes playback time and download
 * progress back in through partial rebinds keyed by the PAYLOAD constants. Waveform samples are
 * decoded on a background thread and applied on the main thread only if the row is still the
 * selected one.
 */
package com.garviria.animatedstory.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garviria.animatedstory.bean.SoundConfig;
import com.garviria.animatedstory.view.MusicSoundWaveView;
import com.garviria.instories.R;
import com.prilaren.instories.jni.AudioCropper;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.util.ToastUtils;

import app.cache.MusicLibrary;
import app.cache.ResourceDownloader;
import app.download.DownloadState;
import app.util.TimeFormatter;
import com.prilaren.instories.util.DisplayUtils;
import common.util.ExecutorUtil;

import java.util.List;

public class MusicEditAdapter extends RecyclerView.Adapter<MusicEditAdapter.MusicViewHolder> {
    private static final String TAG = "MusicEditAdapter";

    /**
     * Payload codes passed with notifyItemChanged so that onBindViewHolder with payloads updates
     * only part of a row instead of rebinding it fully; they are told apart only by value.
     */
    public static final int PAYLOAD_CURRENT_TIME = 100001;
    private static final int PAYLOAD_PROGRESS = 100000;

    public static final int PAYLOAD_RESET = 100008;

    public static final int PAYLOAD_COVER = 100009;

    /**
     * Held by reference as passed to notifyData, so removing an item in favourite mode also
     * shrinks the caller's list.
     */
    private List<SoundConfig> musicConfigs;
    //选中的音乐
    private SoundConfig selectedConfig = null;
    /**
     * Returned by getSelectedIndex when nothing is selected or the selected config is no longer in
     * the list.
     */
    public static final int INVALID_INDEX = -1;
    private Context context;
    private long lastClickTime;
    private MusicActionListener actionListener;

    /**
     * Playback position of the selected row in microseconds. The host sets it through
     * setCurrentTimeUs, and resetPlayback, resetTime and showDownloadingState put it back to zero.
     */
    private long currentTimeUs;

    /**
     * One flag for the whole list, but only the selected row draws it as the animated cover.
     */
    private boolean playing = false;

    //是否为收藏界面
    private boolean favoriteMode;

    private EmptyListListener emptyListListener;

    public MusicEditAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // With no list set yet, the adapter shows zero rows.
        return musicConfigs == null ? 0 : musicConfigs.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The layout resource id doubles as the single view type, so onCreateViewHolder can
        // inflate viewType directly.
        return R.layout.item_edit_music;
    }

    /**
     * The selection is stored as an object and its position is found again with indexOf (equals)
     * on every call, so it follows the item when the list changes.
     */
    public int getSelectedIndex() {
        if (selectedConfig != null && musicConfigs != null) {
            return musicConfigs.indexOf(selectedConfig);
        }
        return INVALID_INDEX;
    }

    public int indexOfConfig(SoundConfig soundConfig) {
        // Needs notifyData to have set the list first, since indexOf is called on it directly.
        return musicConfigs.indexOf(soundConfig);
    }

    public void notifyData(List<SoundConfig> musicConfigs) {

        this.musicConfigs = musicConfigs;
        // Full rebind, because the new list may differ in every position.
        notifyDataSetChanged();
    }

    //获取选中索引 默认为0
    public int getSafeSelectedIndex() {
        // Clamps "no selection" (-1) to the first row, so the result can always be used as a
        // position when the list isn't empty.
        return Math.max(getSelectedIndex(), 0);
    }

    public void notifyProgressChanged(int progress) {
        // The argument is used as the adapter position of the row to rebind, and that row then
        // rereads its download state.
        notifyItemChanged(progress, PAYLOAD_PROGRESS);
    }

    public void setCurrentTimeUs(long currentTimeUs) {
        this.currentTimeUs = currentTimeUs;
        // Only the selected row gets this partial rebind, which pushes the new time into its
        // waveform and time label.
        notifyItemChanged(getSelectedIndex(), PAYLOAD_CURRENT_TIME);
    }


    public void resetPlayback() {
        playing = false;
        currentTimeUs = 0;
        // The PAYLOAD_RESET rebind redraws the selected row's waveform at time zero and swaps in
        // the still cover.
        notifyItemChanged(getSelectedIndex(), PAYLOAD_RESET);
    }

    public void stopPlaying() {
        playing = false;
        // Full rebind so every row redraws its cover from the now-false playing flag.
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(@NonNull MusicViewHolder holder, int position) {
        // The position is kept in the tag so that the background waveform task can check, on
        // finishing, whether this holder still shows the selected row.
        holder.itemView.setTag(position);
        holder.setData(position);
    }

    @Override
    public void onBindViewHolder(@NonNull MusicViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Empty payloads mean a full bind. Otherwise only the first payload is read, and it must
        // be an Integer because of the cast.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else if ((int) payloads.get(0) == PAYLOAD_PROGRESS) {
            holder.onDownloadStateChanged(position);

        } else if ((int) payloads.get(0) == PAYLOAD_CURRENT_TIME) {
            // Passes the selected index rather than this position, so the guard only checks that
            // some valid row is selected.
            holder.updateWaveformTime(getSelectedIndex());

        } else if ((int) payloads.get(0) == PAYLOAD_RESET) {
            // PAYLOAD_RESET maps to refreshCover, which redraws the time as well as the cover;
            // PAYLOAD_COVER below swaps only the cover.
            holder.refreshCover();

        } else if ((int) payloads.get(0) == PAYLOAD_COVER) {
            holder.resetCover();

        }
    }

    @NonNull
    @Override
    public MusicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the layout id returned by getItemViewType.
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        return new MusicViewHolder(view);
    }

    //设置选中的音乐
    public void setSelectedConfig(SoundConfig selectedConfig) {
        // The old position is read before the selection changes so that both rows get rebound: the
        // old one back to idle and the new one to its selected state. If a notify call throws, the
        // new selection is still stored but the rows are not refreshed.
        try {
            int last = getSelectedIndex();

            this.selectedConfig = selectedConfig;

            notifyItemChanged(last);
            notifyItemChanged(getSelectedIndex());
        } catch (Exception e) {
            this.selectedConfig = selectedConfig;
        }
    }

    public void setActionListener(MusicActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setFavoriteMode(boolean favoriteMode) {
        // In favourite mode, un-starring a track removes its row instead of only clearing the
        // star.
        this.favoriteMode = favoriteMode;
    }

    public void setEmptyListListener(EmptyListListener emptyListListener) {
        this.emptyListListener = emptyListListener;
    }

    /**
     * Called when un-starring in favourite mode leaves the list empty.
     */
    public interface EmptyListListener {
        void onEmptyList();
    }

    public interface MusicActionListener {
        void onMusicSelect(SoundConfig soundConfig, boolean needPlay);

        void onMusicDownload(SoundConfig soundConfig);

        void seekTo(long timeUs);

        void onCropMusic();

        void onCopyrightClick(SoundConfig config);

        void onMusicWaveDrag();

        void onNoneMusic();
    }


    /**
     * Inner, not static, so it reads and writes the adapter's selection, playing flag, time and
     * list directly.
     */
    class MusicViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout copyrightLayout, waveLayout;
        private ImageView copyrightIcon, playButton, starIcon;
        private TextView proText, artistName;
        private TextView musicName;
        private TextView durationText, currentTimeText;
        private MusicSoundWaveView waveView;
        private ProgressBar progressRing;
        private ImageView musicPhoto;
        private TextView editButton;


        public MusicViewHolder(@NonNull View itemView) {
            super(itemView);
            proText = itemView.findViewById(R.id.tv_pro);
            musicPhoto = itemView.findViewById(R.id.iv_music_photo);
            playButton = itemView.findViewById(R.id.iv_music_play);
            musicName = itemView.findViewById(R.id.tv_music_name);
            artistName = itemView.findViewById(R.id.tv_artist_name);
            starIcon = itemView.findViewById(R.id.iv_star);
            editButton = itemView.findViewById(R.id.tv_edit);
            progressRing = itemView.findViewById(R.id.progress_ring_view);
            copyrightLayout = itemView.findViewById(R.id.rl_music_copyright);
            copyrightIcon = itemView.findViewById(R.id.iv_music_copyright);
            durationText = itemView.findViewById(R.id.tv_music_duration);
            waveLayout = itemView.findViewById(R.id.rl_wave);
            waveView = itemView.findViewById(R.id.music_wave);
            currentTimeText = itemView.findViewById(R.id.tv_current_time);
        }


        /**
         * Also zeroes the shared playback time. Play and edit use INVISIBLE so they keep their
         * space while the progress ring shows, and the star sits 80 dp from the right, as in the
         * playable state.
         */
        private void showDownloadingState() {
            currentTimeUs = 0;
            currentTimeText.setText(TimeFormatter.formatMicrosAsClock(currentTimeUs));
            playButton.setVisibility(View.INVISIBLE);

            editButton.setVisibility(View.INVISIBLE);

            progressRing.setVisibility(View.VISIBLE);

            //调整心形位置
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) starIcon.getLayoutParams();
            layoutParams.rightMargin = DisplayUtils.dpToPx(80.0f);
            starIcon.setLayoutParams(layoutParams);

            copyrightLayout.setVisibility(View.VISIBLE);
            waveLayout.setVisibility(View.VISIBLE);
        }

        private void showIdleState() {
            playButton.setVisibility(View.GONE);

            editButton.setVisibility(View.GONE);

            progressRing.setVisibility(View.GONE);

            //调整心形位置
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) starIcon.getLayoutParams();
            layoutParams.rightMargin = DisplayUtils.dpToPx(30.0f);
            starIcon.setLayoutParams(layoutParams);

            copyrightLayout.setVisibility(View.GONE);
            waveLayout.setVisibility(View.GONE);
        }

        /**
         * Sets the shared playing flag as a side effect, so calling it on one row changes how
         * every later bind draws its cover.
         */
        private void updatePlayState(boolean play) {
            playing = play;
            if (playing) {
                Glide.with(context).load(R.drawable.music_cover_animator).into(playButton);
            } else {
                Glide.with(context).load(R.drawable.music_cover_no_animation).into(playButton);
            }


            playButton.setVisibility(View.VISIBLE);

            editButton.setVisibility(View.VISIBLE);

            progressRing.setVisibility(View.GONE);

            //调整心形位置
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) starIcon.getLayoutParams();
            layoutParams.rightMargin = DisplayUtils.dpToPx(80.0f);
            starIcon.setLayoutParams(layoutParams);

            copyrightLayout.setVisibility(View.VISIBLE);
            waveLayout.setVisibility(View.VISIBLE);
        }

        public void updateWaveformTime(int index) {
            // Checks the index against the list size only; it does not compare it with this
            // holder's position.
            if (index < 0 || index >= musicConfigs.size()) return;

            if (waveView != null) {
                waveView.setCurrentTimeUs(currentTimeUs);
            }
            if (currentTimeText != null) {
                currentTimeText.setText(TimeFormatter.formatMicrosAsClock(currentTimeUs));
            }
        }

        /**
         * Used for PAYLOAD_RESET: after resetPlayback has zeroed the time, this redraws the
         * waveform and label at zero and shows the still cover.
         */
        public void refreshCover() {
            updateWaveformTime(getSelectedIndex());
            Glide.with(context).load(R.drawable.music_cover_no_animation).into(playButton);
        }

        public void resetCover() {
            Glide.with(context).load(R.drawable.music_cover_no_animation).into(playButton);
        }

        /**
         * Asks the downloader for the file's state, using the m4a variant when newMusic is set.
         * Only when this row is selected and the file is ready does it switch to the playing
         * state, load the waveform and ask the host to play. Every other state leaves the row as
         * it is.
         */
        public void onDownloadStateChanged(int position) {
            if (position >= 0 && position < musicConfigs.size()) {
                SoundConfig soundConfig = musicConfigs.get(position);
                DownloadState state;
                if (soundConfig.newMusic) {
                    state = ResourceDownloader.getInstance().ensureSoundM4a(soundConfig.filename);
                } else {
                    state = ResourceDownloader.getInstance().ensureSound(soundConfig.filename);
                }

                if (position == getSelectedIndex()) {
                    if (state == DownloadState.SUCCESS) {
                        updatePlayState(true);
                        loadWaveform(soundConfig);
                        if (actionListener != null) {
                            actionListener.onMusicSelect(soundConfig, true);
                        }
                    } else if (state == DownloadState.ING) {

                    }
                }
            }
        }

        /**
         * Clears the shared time and the label, used whenever the selected track is not ready to
         * play.
         */
        public void resetTime() {
            //进度初始化
            currentTimeUs = 0;
            currentTimeText.setText(TimeFormatter.formatMicrosAsClock(currentTimeUs));
        }

        /**
         * Runs off the main thread. Imported tracks use their filename as the file path, and
         * others use the downloader's file for the m4a or older sound format.
         */
        public void loadWaveform(SoundConfig musicConfig) {
            ExecutorUtil.runBackground(() -> {
                String pathString;
                if (musicConfig.isImported) {//加载本地音频
                    pathString = musicConfig.filename;
                } else {
                    if (musicConfig.newMusic) {
                        pathString = ResourceDownloader.getInstance().getSoundM4aFile(musicConfig.filename).getPath();
                    } else {
                        pathString = ResourceDownloader.getInstance().getSoundFile(musicConfig.filename).getPath();
                    }
                }
                AudioCropper cropper = new AudioCropper(pathString);
                // The reported duration is scaled by 1,000,000 to microseconds, e.g. 2.5 becomes
                // 2,500,000.
                long duration = (long) (cropper.getDuration() * 1000000);
                // A zero duration yields no waveform; the cropper is still released before
                // returning.
                if (duration == 0) {
                    cropper.release();
                    return;
                }
                // The third argument is twice the reported duration truncated to int, e.g. 2.5
                // gives 5.
                short[] pcms = cropper.getPcmSamples(0, duration, (int) (cropper.getDuration() * 2));
                cropper.release();

                if (pcms == null || pcms.length == 0) {
                    return;
                }
                // The peak is the largest absolute value over the even indices only (0, 2, 4,
                // ...). For a length of 5 it checks indices 0 and 2, so the last odd sample is
                // skipped. Each short is widened to int before abs, so -32768 gives 32768.
                int maxPcm = 0;
                for (int i = 0; i < pcms.length / 2; i++) {
                    int abs = Math.abs(pcms[i * 2]);
                    if (abs > maxPcm) {
                        maxPcm = abs;
                    }
                }

                // Copied into an effectively final local so the main-thread lambda can capture it.
                int finalMaxPcm = maxPcm;
                ExecutorUtil.runOnMain(() -> {
                    // The tag holds the position from the last bind. If the holder was rebound to
                    // another row or the selection moved while decoding, the samples are dropped.
                    if ((Integer) itemView.getTag() == getSelectedIndex()) {
                        waveView.setPcms(pcms);
                        waveView.setMaxPcm(finalMaxPcm);
                        waveView.setDuration(duration);
                        waveView.setCurrentTimeUs(currentTimeUs);
                        waveLayout.setVisibility(View.VISIBLE);

                        if (currentTimeText != null) {
                            currentTimeText.setText(TimeFormatter.formatMicrosAsClock(currentTimeUs));
                        }
                    }
                });
            });
        }

        public void setData(int position) {
            // Out-of-range positions leave the row showing whatever it was last bound to.
            if (position < 0 || position >= musicConfigs.size()) return;

            SoundConfig musicConfig = musicConfigs.get(position);
            musicName.setText(musicConfig.title);

            //会员信息

            if (DataManager.getInstance().isVip()) {
                // Members never see the badge; other users see it only on tracks that aren't free.
                proText.setVisibility(View.INVISIBLE);
            } else {
                proText.setVisibility(musicConfig.free ? View.INVISIBLE : View.VISIBLE);
            }

            //作者名称
            if (TextUtils.isEmpty(musicConfig.artistName)) {
                // A missing or empty artist falls back to a fixed placeholder label.
                artistName.setText("UnKnown");
            } else {
                artistName.setText(musicConfig.artistName);
            }

            //收藏
            if (MusicLibrary.getInstance().isFavorite(musicConfig.id)) {
                // The star state comes from the favourites library, looked up by track id.
                starIcon.setSelected(true);
            } else {
                starIcon.setSelected(false);
            }
            // Every click lambda captures this bind's musicConfig and position, so they act on the
            // row as it was when it was last bound.
            copyrightIcon.setOnClickListener(v -> {
                // Ignores the tap within 500 ms of an edit-button tap.
                if (System.currentTimeMillis() - lastClickTime < 500) {
                    return;
                }
                if (actionListener != null) {
                    actionListener.onCopyrightClick(musicConfig);
                }
            });
            editButton.setOnClickListener(v -> {
                lastClickTime = System.currentTimeMillis();
                if (actionListener != null) {
                    actionListener.onCropMusic();
                }
            });
            starIcon.setOnClickListener(v -> {
                if (System.currentTimeMillis() - lastClickTime < 500) {
                    return;
                }
                // In favourite mode the row is removed by its bind-time position, with a bounds
                // check against the current size. A full rebind follows so that the remaining rows
                // get fresh positions and listeners.
                if (favoriteMode) {
                    MusicLibrary.getInstance().removeFavorite(musicConfig);
                    if (musicConfigs != null && position < musicConfigs.size()) {
                        musicConfigs.remove(position);
                        notifyDataSetChanged();
                        if (musicConfigs.size() <= 0 && emptyListListener != null) {
                            emptyListListener.onEmptyList();
                        }
                        ToastUtils.show("Removed from Favorites");
                    }
                } else {
                    // Outside favourite mode the star simply toggles the library entry and its own
                    // selected state.
                    if (MusicLibrary.getInstance().isFavorite(musicConfig.id)) {
                        MusicLibrary.getInstance().removeFavorite(musicConfig);
                        starIcon.setSelected(false);
                        ToastUtils.show("Removed from Favorites");
                    } else {
                        MusicLibrary.getInstance().addFavorite(musicConfig);
                        starIcon.setSelected(true);
                        ToastUtils.show("Added to Favorites");
                    }
                }
            });


            if (musicConfig.isImported) {
                Glide.with(context).load(R.drawable.import_music_photo).into(musicPhoto);
            } else {
                // Built-in tracks load a square thumbnail bundled in the app assets, named by
                // squareImage.
                String thumbPath = "file:///android_asset/dynamic_assets/thumbnail/music/square/" + musicConfig.squareImage;
                Glide.with(context).load(thumbPath).into(musicPhoto);
            }

            //选中的显示不同状态
            if (getSelectedIndex() == position) {
                //本地不需要下载
                if (!musicConfig.isImported) {
                    // Non-imported tracks must be downloaded before they can play, so the selected
                    // row checks the state first.
                    DownloadState state;
                    if (musicConfig.newMusic) {
                        state = ResourceDownloader.getInstance().ensureSoundM4a(musicConfig.filename);
                    } else {
                        state = ResourceDownloader.getInstance().ensureSound(musicConfig.filename);
                    }
                    if (state == DownloadState.SUCCESS) {
                        // When the file is ready, the row keeps the current playing flag rather
                        // than forcing play.
                        updatePlayState(playing);
                        loadWaveform(musicConfig);
                    } else {
                        // Any state but SUCCESS shows the progress ring, but only FAIL starts a
                        // new download; other states just wait for a progress rebind.
                        showDownloadingState();

                        if (state == DownloadState.FAIL) {
                            if (musicConfig.newMusic) {
                                ResourceDownloader.getInstance().downloadSoundM4a(musicConfig);
                            } else {
                                ResourceDownloader.getInstance().downloadMusic(musicConfig);
                            }
                        }
                        resetTime();
                    }
                } else {
                    // Imported tracks are already local, so the selected row goes straight to the
                    // play controls and waveform.
                    updatePlayState(playing);
                    loadWaveform(musicConfig);
                }
            } else {
                //未选中的 标题 播放暂停按钮
                showIdleState();
            }

            // The cover is drawn once more from selection and playing, so every unselected row
            // ends with the still cover.
            if (getSelectedIndex() == position && playing) {
                Glide.with(context).load(R.drawable.music_cover_animator).into(playButton);
            } else {
                Glide.with(context).load(R.drawable.music_cover_no_animation).into(playButton);

            }
            durationText.setText(TimeFormatter.formatClock((long) musicConfig.duration));

            // A row tap is debounced against the edit button. A tap on the selected, ready row
            // toggles playback. A tap on the selected row that is not ready stops playing and asks
            // the host to download. A tap on another row moves the selection.
            itemView.setOnClickListener(v -> {
                if (System.currentTimeMillis() - lastClickTime < 500) {
                    return;
                }
                if (!musicConfig.isImported) {
                    DownloadState state;
                    if (musicConfig.newMusic) {
                        state = ResourceDownloader.getInstance().ensureSoundM4a(musicConfig.filename);
                    } else {
                        state = ResourceDownloader.getInstance().ensureSound(musicConfig.filename);
                    }

                    if (position == getSelectedIndex()) {
                        if (state == DownloadState.SUCCESS) {
                            // Flips the shared flag and tells the host whether to play or pause.
                            playing = !playing;
                            updatePlayState(playing);
                            if (actionListener != null) {
                                actionListener.onMusicSelect(musicConfig, playing);
                            }
                        } else {
                            // Playback is stopped while the selected track still needs its file.
                            playing = false;

                            showDownloadingState();

                            if (actionListener != null) {
                                actionListener.onMusicDownload(musicConfig);
                            }
                            resetTime();
                        }
                    } else {
                        // The old position is read before the selection changes so that the
                        // previous row can be rebound to idle.
                        int last = getSelectedIndex();
                        selectedConfig = musicConfigs.get(position);
                        notifyItemChanged(last);
                        if (state == DownloadState.SUCCESS) {
                            // A ready track starts playing at once on this holder, before the
                            // rebind below draws the rest of the selected state.
                            updatePlayState(true);
                            if (actionListener != null) {
                                actionListener.onMusicSelect(musicConfig, true);
                            }
                        } else {
                            playing = false;
                            // Only FAIL starts a download here; the host is told through
                            // onMusicDownload in every not-ready case.
                            if (state == DownloadState.FAIL) {
                                if (musicConfig.newMusic) {
                                    ResourceDownloader.getInstance().downloadSoundM4a(musicConfig);
                                } else {
                                    ResourceDownloader.getInstance().downloadMusic(musicConfig);
                                }
                            }
                            showDownloadingState();

                            if (actionListener != null) {
                                actionListener.onMusicDownload(musicConfig);
                            }
                            resetTime();
                        }
                        selectedConfig = musicConfigs.get(position);
                        // Rebinds the newly selected row so setData draws its full selected state,
                        // including the waveform.
                        notifyItemChanged(getSelectedIndex());

                    }
                } else {
                    if (position == getSelectedIndex()) {
                        playing = !playing;
                        updatePlayState(playing);
                        if (actionListener != null) {
                            actionListener.onMusicSelect(musicConfig, playing);
                        }
                    } else {
                        // Imported tracks follow the same selection flow but never need a
                        // download.
                        int last = getSelectedIndex();
                        selectedConfig = musicConfigs.get(position);
                        notifyItemChanged(last);
                        updatePlayState(true);
                        if (actionListener != null) {
                            actionListener.onMusicSelect(musicConfig, true);
                        }
                        notifyItemChanged(getSelectedIndex());
                    }
                }
            });


            // Dragging the waveform shows the still cover and tells the host. Moving only updates
            // the time label, and releasing sets the animated cover again and forwards the seek
            // time. None of these change the playing flag.
            waveView.setCallback(new MusicSoundWaveView.Callback() {
                @Override
                public void onDrag() {
                    Glide.with(context).load(R.drawable.music_cover_no_animation).into(playButton);

                    if (actionListener != null) {
                        actionListener.onMusicWaveDrag();
                    }
                }

                @Override
                public void onMove(long timestampUs) {
                    currentTimeText.setText(TimeFormatter.formatMicrosAsClock(timestampUs));
                }

                @Override
                public void seekTo(long timestampUs) {
                    Glide.with(context).load(R.drawable.music_cover_animator).into(playButton);
                    currentTimeText.setText(TimeFormatter.formatMicrosAsClock(timestampUs));
                    if (actionListener != null) {
                        actionListener.seekTo(timestampUs);
                    }
                }
            });
        }


    }
}
