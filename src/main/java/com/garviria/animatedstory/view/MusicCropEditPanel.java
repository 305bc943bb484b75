/*
 * Bottom panel for choosing which part of the current sound attachment plays, and for setting its
 * volume and fade-in and fade-out flags while previewing through GLVideoPlayer.
 * showMusicCropEditPanel reads the shared EditorState sound, takes a snapshot in oldSound, and
 * starts loadPCMData. loadPCMData decodes samples on a worker thread and hands them to
 * resetWaveView, which builds a horizontally scrolling waveform. A window of durtationWidth pixels
 * stands for srcDuration, so the whole file spans totalWidth, and the scroll offset maps to
 * srcBeginTime. Cancel restores the snapshot and done keeps the edits; both report through
 * MusicCropCallback.
 */
package com.garviria.animatedstory.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.garviria.animatedstory.adapter.SoundWaveAdapter;
import com.garviria.animatedstory.attachment.entity.SoundAttachment;
import com.garviria.animatedstory.view.dialog.LoadingView;
import com.garviria.instories.R;
import com.prilaren.instories.jni.AudioCropper;
import com.prilaren.instories.util.DisplayUtils;

import app.player.GLVideoPlayer;
import app.cache.EditorState;
import app.util.ThreadUtil;
import app.util.AnimationAssist;

public class MusicCropEditPanel implements View.OnClickListener, GLVideoPlayer.PlaybackListener {

    private Context context;
    private RelativeLayout parentView;
    private RelativeLayout panelView;

    private ImageView btnCancel;
    private ImageView btnDone;
    private RecyclerView waveRecycler;
    private SeekBar seekVolume;
    private ImageView btnFadeIn;
    private ImageView btnFadeOut;
    private RelativeLayout rlSurfaceView;
    private int leftMargin;
    private int rightMargin;
    private LoadingView loadingView;


    private LinearLayoutManager layoutManager;
    /**
     * Set on the loader thread once the duration is known. It stays 0 until then, and both
     * conversion methods divide by it or scale with it.
     */
    private float totalWidth;//所有所有波形占宽度
    /**
     * Screen width minus both margins; this many pixels represent srcDuration.
     */
    private float durtationWidth;
    private SoundWaveAdapter adapter;

    private AnimationAssist animationAssist;
    private GLVideoPlayer videoPlayer;
    /**
     * When true, show and hide skip the slide animation.
     */
    private boolean showMusicEdit;

    public interface MusicCropCallback {
        void onMediaCropHide(boolean apply);
    }

    private MusicCropCallback callback;
    private SoundAttachment sound;
    /**
     * Copy taken in showMusicCropEditPanel; cancel restores fields from it.
     */
    private SoundAttachment oldSound;


    public MusicCropEditPanel(Context context, RelativeLayout parentView, GLVideoPlayer videoPlayer, MusicCropCallback callback) {
        this.context = context;
        this.videoPlayer = videoPlayer;
        this.callback = callback;

        // The project from EditorState provides the audio mixer that every change is pushed to.
        animationAssist = EditorState.getInstance().project;
        this.parentView = parentView;
        panelView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.panel_music_cropper, null, false);
        parentView.addView(panelView);
        // The params exist only after addView. They are changed to align the panel to the bottom
        // at a height of 173dp, the same distance the slide animations use.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.height = DisplayUtils.dpToPx(173f);
        panelView.setLayoutParams(params);
        initView();
    }

    /**
     * Converts a pixel offset in the full waveform back to a time, in the units of totalDuration.
     * For example, 500px of a 2000px wave over a 60,000,000 duration gives 15,000,000.
     */
    private long durationForWidth(float w) {
        return (long) (w / totalWidth * sound.totalDuration);
    }

    /**
     * Sets the controls from the sound's saved state, with volume scaled to hundredths (0.8
     * becomes progress 80). A changed progress fires the seek listener, which writes the same
     * volume back and updates the mixer.
     */
    private void initSound() {
        if (sound.fadeIn) {
            btnFadeIn.setSelected(true);
        } else {
            btnFadeIn.setSelected(false);
        }
        if (sound.fadeOut) {
            btnFadeOut.setSelected(true);
        } else {
            btnFadeOut.setSelected(false);
        }

        seekVolume.setProgress((int) (sound.volume * 100));
    }

    private void initView() {
        btnCancel = panelView.findViewById(R.id.btn_cancel);
        btnDone = panelView.findViewById(R.id.btn_done);

        waveRecycler = panelView.findViewById(R.id.wave_recycler);
        seekVolume = panelView.findViewById(R.id.seek_volume);
        btnFadeIn = panelView.findViewById(R.id.btn_fade_in);
        btnFadeOut = panelView.findViewById(R.id.btn_fade_out);
        rlSurfaceView = panelView.findViewById(R.id.rl_surfaceview);

        loadingView = new LoadingView(context);

        btnCancel.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        btnFadeIn.setOnClickListener(this);
        btnFadeOut.setOnClickListener(this);

        // Each progress change updates the mixer volume right away. The full updateSound and the
        // preview restart wait until the touch is released.
        seekVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (animationAssist != null) {
                    sound.volume = progress / 100f;
                    animationAssist.getAudioMixer()
                            .updateVolume(sound);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
//                休止音频播放

                pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                animationAssist.getAudioMixer()
                        .updateSound(sound);
                play();
            }
        });


        initWave();


        // These margins also become the recycler padding, so offset 0 puts the start of the wave
        // at the left margin. For example, 150px margins on a 1080px screen give durtationWidth =
        // 780.
        leftMargin = DisplayUtils.dpToPx(50);
        rightMargin = DisplayUtils.dpToPx(50);
        durtationWidth = DisplayUtils.getScreenWidth() - leftMargin - rightMargin;

    }

    private void initWave() {
        layoutManager = new LLinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        waveRecycler.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) waveRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        waveRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only when scrolling stops, fling included, is the begin time read from the
                // scroll position and the sound pushed and replayed. Dragging pauses playback, and
                // the settling state does nothing.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateSoundSrcTime();
                    animationAssist.getAudioMixer()
                            .updateSound(sound);

//                    恢复音频播放
                    play();
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
//                   休止音频播放
                    pause();
                }

            }


        });
    }

    /**
     * Audio focus is released first. The slide-down runs only when the panel was shown with the
     * animation; the callback gets apply either way.
     */
    public void hideMusicCropEditPanel(boolean apply) {
        videoPlayer.releaseAudioFocus();
        if (showMusicEdit) {
            if (callback != null) {
                callback.onMediaCropHide(apply);
            }
        } else {
            ObjectAnimator hideTray = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y,
                    0, DisplayUtils.dpToPx(173));
            hideTray.setDuration(500);
            hideTray.start();

            if (callback != null) {
                callback.onMediaCropHide(apply);
            }
        }

    }

    /**
     * Decoding runs on a new thread and every view change is posted to the main thread. A zero
     * duration, or no samples, dismisses the loader and leaves the old adapter and waveform in
     * place.
     */
    private void loadPCMData() {
        loadingView.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                AudioCropper audioCropper = new AudioCropper(sound.filepath);
                sound.totalDuration = (long) (audioCropper.getDuration() * 1E06);

                if (sound.totalDuration == 0) {
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.dismiss();
                        }
                    });
                    return;
                }
                // Scales the full duration by the visible window. For example, 60s total with
                // srcDuration 15s and a 780px window gives 3120px.
                totalWidth = widthForAnimationDuration(sound.totalDuration);


                // Splits the width into whole cells and the width of the last partial cell. With a
                // cell width of 100, 3120px gives 31 cells and lastWidth 20.
                float ww = totalWidth / PcmView.CELL_WIDTH;
                int sss = (int) ww;
                float lastWidth = (ww - sss) * PcmView.CELL_WIDTH;

                // Samples per cell is the cell width over the line width. countTotal is that rate
                // across the whole width.
                int countPerPage = (int) (PcmView.CELL_WIDTH / PcmView.PCM_LINE_WIDTH);

                int countTotal = (int) (totalWidth / PcmView.CELL_WIDTH * countPerPage);

                short[] pcms = audioCropper.getPcmSamples(
                        0,
                        sound.totalDuration,
                        countTotal
                );

//                这里释放了cropper
                audioCropper.release();
                // The cropper has already been released by this point, so both the failure path
                // and the success path have freed it.
                if (pcms == null || pcms.length == 0) {
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.dismiss();
                        }
                    });
                    return;
                }


                // The peak counts only even-indexed samples. Math.abs works on the value as an
                // int, so -32768 gives 32768 without overflow, and it scales the bars.
                int max = 0;
                for (int i = 0; i < pcms.length / 2; i++) {
                    int abs = Math.abs(pcms[2 * i]);
                    if (abs > max) {
                        max = abs;
                    }
                }
                // Captured as a final copy for the anonymous runnable.
                int finalMax = max;
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.dismiss();
                        resetWaveView(pcms, countPerPage, lastWidth, finalMax);

                    }
                });
            }
        }).start();


    }

    /**
     * Pausing here only releases the player's audio focus.
     */
    private void pause() {
        this.videoPlayer.releaseAudioFocus();
    }

    /**
     * A new adapter is built on each load. After a 50ms delay the recycler scrolls to
     * srcBeginTime's pixel offset and starts playing. For example, 20s of 60s in a 3120px wave
     * scrolls 1040px.
     */
    private void resetWaveView(short[] pcms, int countPerPage, float lastWidth, int max) {
        adapter = new SoundWaveAdapter(pcms, countPerPage, lastWidth, max);
        waveRecycler.setAdapter(adapter);
        waveRecycler.postDelayed(new Runnable() {
            @Override
            public void run() {
//                获取 sound.srcBeginTime
//                计算他的offset         widthForDuration
//                scroll by  offset
                float offset = widthForDuration(sound.srcBeginTime);
                waveRecycler.scrollBy((int) offset, 0);
                play();
                String message = "run: 1:  " + offset;
            }
        }, 50);
        // Padding together with clipToPadding false lets cells scroll into the margins while
        // offset 0 stays aligned to the left margin.
        waveRecycler.setClipToPadding(false);
        waveRecycler.setPadding(leftMargin, 0, rightMargin, 0);

    }


    /**
     * Scroll distance is the left padding minus the first visible cell's x, plus all earlier
     * cells, each counted as CELL_WIDTH. For example, 150 - 130 + 10*100 = 1020px, which becomes
     * srcBeginTime.
     */
    private void updateSoundSrcTime() {
        if (layoutManager == null) {
            return;
        }
        int firstPos = layoutManager.findFirstVisibleItemPosition();
        View firstView = layoutManager.findViewByPosition(firstPos);
        if (firstView == null) {
            return;
        }

        float wws = waveRecycler.getPaddingLeft() - firstView.getX() + firstPos * PcmView.CELL_WIDTH;

        sound.srcBeginTime = durationForWidth(wws);


    }

    /**
     * Pixels for a time when srcDuration fills durtationWidth.
     */
    private float widthForAnimationDuration(long time) {
        return time * 1.0f / sound.srcDuration * durtationWidth;
    }

    /**
     * Pixel offset of a time within the full waveform.
     */
    private float widthForDuration(long time) {
        return time * 1.0f / sound.totalDuration * totalWidth;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                // Cancel restores every edited field from the snapshot and pushes it to the mixer.
                // The controls are synced again by initSound on the next show.
                sound.srcDuration = oldSound.srcDuration;
                sound.setBeginTime(oldSound.getBeginTime());
                sound.srcBeginTime = oldSound.srcBeginTime;
                sound.fadeIn = oldSound.fadeIn;
                sound.fadeOut = oldSound.fadeOut;
                sound.volume = oldSound.volume;
                animationAssist.getAudioMixer().updateSound(sound);
                hideMusicCropEditPanel(false);
                break;
            case R.id.btn_done:
                // Done reads the final scroll position and the control states into the sound.
                updateSoundSrcTime();
                sound.fadeIn = btnFadeIn.isSelected();
                sound.fadeOut = btnFadeOut.isSelected();
                sound.volume = seekVolume.getProgress() / 100f;
                hideMusicCropEditPanel(true);
                break;
            case R.id.btn_fade_in:
                // Each fade toggle stops playback, flips the selection, pushes the sound to the
                // mixer and replays from the begin time.
                videoPlayer.releaseAudioFocus();
                btnFadeIn.setSelected(!btnFadeIn.isSelected());
                sound.fadeIn = btnFadeIn.isSelected();
                animationAssist.getAudioMixer().updateSound(sound);
//                重新播放剪辑区间的音频
                play();
                break;
            case R.id.btn_fade_out:
                videoPlayer.releaseAudioFocus();
                btnFadeOut.setSelected(!btnFadeOut.isSelected());
                sound.fadeOut = btnFadeOut.isSelected();
                animationAssist.getAudioMixer().updateSound(sound);
//               重新播放剪辑区间的音频
                play();
                break;
        }
    }

    @Override
    public void onPlayProgressChanged(long progress) {

    }

    @Override
    public void onPlayToEnd() {
        if (btnCancel != null) {
            // btnCancel is used only to post the restart. The preview loops from the begin time
            // 500ms after each end.
            btnCancel.postDelayed(() -> {
                play(sound.getBeginTime(), sound.getBeginTime() + sound.getDuration());
            }, 500);
        }
    }


    public void play() {
        // Playback starts off the main thread, from the begin time to the end time.
        ThreadUtil.runInBackground(() -> {
            play(sound.getBeginTime(), sound.getEndTime());
        });

    }

    public void play(long begin, long end) {
        this.videoPlayer.play(begin, end);
    }

    public void seekTo(long time) {
        this.videoPlayer.seekTo(time);
    }

    public void showMusicCropEditPanel(boolean show) {
        // With no current sound the call returns and changes nothing.
        sound = EditorState.getInstance().soundAttachment;
        if (sound == null) {
            return;
        }
        parentView.bringChildToFront(panelView);

        if (!show) {
            ObjectAnimator showTray = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y,
                    DisplayUtils.dpToPx(173), DisplayUtils.dpToPx(0));
            showTray.setDuration(500);
            showTray.start();
        }


        this.videoPlayer.setProgressListener(this);
        // The end time is set before the snapshot, so oldSound holds begin + srcDuration.
        sound.setEndTime(sound.srcDuration + sound.getBeginTime());

        oldSound = sound.copy();

        showMusicEdit = show;

        initSound();
        loadPCMData();

    }


    public boolean isAudioStopped() {
        return this.videoPlayer.isAudioIdle();
    }
}
