/*
 * Bottom sheet that lets the user pick a soundtrack from a horizontal list, previews the chosen
 * track in a loop and reports each choice to a MusicEditCallback. Showing the panel with a sound
 * records it as oldSound, so Cancel can push it back through the callback, while Done keeps
 * whatever was last selected. The preview player is rebuilt from soundAttachment when the
 * selection changes, and it is stopped and released before a new selection replaces it and when
 * the panel hides. Download results arrive over EventBus, so the constructor registers the panel
 * and unRegisiter must be called when it is discarded.
 */
package com.garviria.animatedstory.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garviria.animatedstory.adapter.MusicAdapter;
import com.garviria.animatedstory.attachment.entity.SoundAttachment;
import com.garviria.animatedstory.bean.SoundConfig;
import com.garviria.animatedstory.bean.event.SoundDownloadEvent;
import com.garviria.animatedstory.common.AudioPlayer;
import com.garviria.instories.R;
import com.prilaren.instories.MyApplication;
import com.prilaren.instories.util.DisplayUtils;

import app.cache.ConfigManager;
import app.download.DownloadState;
import com.prilaren.instories.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MusicEditPanel implements View.OnClickListener, MusicAdapter.OnMusicActionListener, AudioPlayer.OnAudioPlayListener {

    private static final String TAG = "MusicEditPanel";
    /**
     * Receiver of every user choice; each call site checks it for null, so it may be left unset.
     */
    public MusicEditCallback callback;
    /**
     * True between a show call and the next hide; download events are ignored while it is false.
     */
    public boolean isShow = false;
    private RelativeLayout parentView;
    private RelativeLayout panelView;
    private Context context;

    private ImageView btnCancel;
    private ImageView btnDone;

    private RecyclerView recyclerView;
    private SoundConfig sound;
    private MusicAdapter adapter;
    private List<SoundConfig> configs;

    private AudioPlayer audioPlayer;
    private SoundAttachment soundAttachment;

    /**
     * The sound passed to showMusicEditPanel(SoundConfig, SoundAttachment); Cancel restores it,
     * and null means restore no music.
     */
    private SoundConfig oldSound;

    public MusicEditPanel(Context context, RelativeLayout parentView, MusicEditCallback callback){
        this.callback = callback;
        this.context = context;
        this.parentView = parentView;
        EventBus.getDefault().register(this);
        // The view is inflated without a parent, so addView below gives it the RelativeLayout's
        // default RelativeLayout.LayoutParams, which is what makes the cast on the next lines
        // valid.
        panelView = (RelativeLayout) LayoutInflater.from(MyApplication.appContext).inflate(R.layout.panel_music_edit,null,false);
        parentView.addView(panelView);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)panelView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        // The sheet is 123dp tall; the hide animation moves it 140dp down, past its full height,
        // so it ends fully below the bottom edge.
        layoutParams.height = DisplayUtils.dpToPx(123);
        panelView.setLayoutParams(layoutParams);
        panelView.setY(0);


        btnCancel = (ImageView) panelView.findViewById(R.id.btn_cancel);
        btnDone = (ImageView) panelView.findViewById(R.id.btn_done);
        recyclerView = (RecyclerView) panelView.findViewById(R.id.recycler_view);

        btnCancel.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        initMusic();
    }

    /**
     * Copies the configured sounds into a new list owned by this panel, so later inserts in
     * updateLoacl change only this list.
     */
    private void initMusic() {
        configs = new ArrayList<>();
        configs.addAll(ConfigManager.getInstance().getSoundConfigs());
        adapter = new MusicAdapter(context,configs,this);
        recyclerView.setLayoutManager(new LinearLayoutManager(context,RecyclerView.HORIZONTAL,false));
        recyclerView.setAdapter(adapter);
    }

    private void releasePlayer() {
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.release();
        }
    }

    @Override
    public void onLocalMusicClick() {
        if (callback != null){
            callback.onLocalMusicClick();
        }
    }

    @Override
    public void onMusicSelect(SoundConfig sound) {
        // The old preview is released before the new one is created, because initAudioPlayer
        // overwrites the field without releasing it.
        if (audioPlayer != null){
            audioPlayer.stop();
            audioPlayer.release();
        }
        this.sound = sound;
        if (callback != null) callback.onMusicSelect(sound);

        // Plays the new choice with the current soundAttachment's timing, speed and volume.
        initAudioPlayer();

    }

    @Override
    public void onNoneMusicClick() {
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.release();
        }
        // With sound null, a later initAudioPlayer call plays nothing.
        this.sound = null;
        if (callback != null) callback.onNoneMusicClick();
    }

    @Override
    public void onCropMusic() {
        if (callback != null) callback.onMusicCrop(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel: {
                if (callback != null) {
                    // Cancel undoes any picks made while the panel was open by replaying the
                    // original choice, or no music if there was none.
                    if (oldSound == null){
                        callback.onNoneMusicClick();
                    }else {
                        callback.onMusicSelect(oldSound);
                    }
                }
                hideMusicEditPanel();
                if (callback != null) callback.onMusicEditHide();
                break;
            }
            case R.id.btn_done: {
                hideMusicEditPanel();
                if (callback != null) callback.onMusicEditHide();
                break;
            }
        }
    }

    public interface MusicEditCallback {
        void onLocalMusicClick();

        void onMusicSelect(SoundConfig sound);

        void onNoneMusicClick();

        void onMusicCrop(boolean crop);

        void onMusicEditHide();

    }

    public void  unRegisiter(){
        EventBus.getDefault().unregister(this);
    }

    public void  hideMusicEditPanel(){
        isShow = false;
        // Slides from its resting place to 140dp down over half a second; isShow drops first, so
        // download events arriving during the slide are ignored.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(panelView,View.TRANSLATION_Y, 0, DisplayUtils.dpToPx(140));
        objectAnimator.setDuration(500);
        objectAnimator.start();
        if (audioPlayer != null){
            audioPlayer.stop();
            audioPlayer.release();
        }
    }
    public void showMusicEditPanel(SoundConfig soundConfig,SoundAttachment soundAttachment){
        oldSound = soundConfig;
        this.sound = soundConfig;
        this.soundAttachment = soundAttachment;
        if (adapter != null){
            // Adapter positions sit two ahead of configs indices, with position 0 meaning no
            // music; for example a match at configs index 3 selects position 5, and a filename
            // with no match leaves select at -1 and selects position 1.
            if (soundConfig != null){
                int select = -1;
                for (SoundConfig config : configs) {
                    // Sounds are matched by filename rather than by identity, so a different
                    // instance with the same filename still matches.
                    if (config.filename.equals(soundConfig.filename)){
                        select = configs.indexOf(config);
                        break;
                    }
                }
                adapter.setSelectPos(select+2);
            }else {
                adapter.setSelectPos(0);
            }
        }
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(panelView,View.TRANSLATION_Y,DisplayUtils.dpToPx(140),0);
        objectAnimator.setDuration(500);
        objectAnimator.start();
        isShow = true;
        // Raises the panel above its siblings so views added to the parent later do not cover it.
        parentView.bringChildToFront(panelView);
        initAudioPlayer();
    }
    /**
     * Re-shows the panel without changing oldSound or the selection, restarting the preview of
     * whatever sound is already set.
     */
    public void showMusicEditPanel(){
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(panelView,View.TRANSLATION_Y,DisplayUtils.dpToPx(140),0);
        objectAnimator.setDuration(500);
        objectAnimator.start();
        isShow = true;
        parentView.bringChildToFront(panelView);
        initAudioPlayer();
    }

    /**
     * Does nothing when no sound is selected; otherwise reads path, speed and volume from
     * soundAttachment, so that must be set first through showMusicEditPanel or setSoundAttachment.
     * If any setup step throws, the half-built player is released and the field cleared, so play
     * and pause become no-ops.
     */
    public void initAudioPlayer(){
        if (sound != null){
            try {
                audioPlayer = new AudioPlayer();
                audioPlayer.setDataSource(soundAttachment.filepath);
                audioPlayer.setOnCompleteListener(this);
                audioPlayer.setSpeed(soundAttachment.speed);
                audioPlayer.setVolume(soundAttachment.volume);
                play();
            } catch (Exception e) {
                audioPlayer.release();
                audioPlayer = null;
            }
        }
    }

    @Override
    public void onAudioPlayCompleted() {
        play();
    }

    @Override
    public void onAudioPlayProgressChanged(long time) {
        String message = "onAudioPlayProgressChanged: " + time;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadFilter(SoundDownloadEvent soundDownloadEvent){
        if (isShow){
            SoundConfig config = (SoundConfig) soundDownloadEvent.target;
            if (adapter != null){
                int indexOf = configs.indexOf(config);
                int index = indexOf + 2;
                DownloadState state = config.downloadState;
                if (state == DownloadState.SUCCESS){
                    // A config already marked downloaded returns early, so a repeated SUCCESS
                    // event neither reselects nor refreshes the row.
                    if (config.downloaded) return;
                    config.downloaded = true;
                    // Auto-selects only when the finished row is the one the user last tapped;
                    // e.g. tapping position 4 starts the download of configs index 2, and its
                    // success selects and plays it.
                    if (adapter.getLastClickPos() == index) {
                        adapter.setSelectPos(index);
                        recyclerView.scrollToPosition(index);
                        onMusicSelect(config);
                    }
                }
                else if (state == DownloadState.FAIL){
                    ToastUtils.showToast("Network Error");
                }
                // Payload 1 requests a partial rebind of that row, after both success and failure.
                adapter.notifyItemChanged(index,1);
            }
        }
    }

    public void setSoundAttachment(SoundAttachment sound) {
        soundAttachment = sound;
    }

    /**
     * Puts a picked local file at the front of the list: an existing native slot at index 0 is
     * renamed in place, otherwise the sound is inserted there. It is then selected at adapter
     * position 2, reported to the callback and previewed.
     */
    public void updateLoacl(SoundConfig music) {
        if (audioPlayer != null){
            audioPlayer.stop();
            audioPlayer.release();
        }
        if (configs.get(0).isNative){
            configs.get(0).filename = music.filename;
            configs.get(0).title = music.title;
        }else {
            configs.add(0,music);
        }
        adapter.setSelectPos(2);
        adapter.notifyDataSetChanged();
        sound = configs.get(0);
        if (callback != null) callback.onMusicSelect(sound);
        initAudioPlayer();
    }

    public void play() {
        if (audioPlayer != null) {
            // attachment times are in microseconds, the player takes seconds
            double startSecond = soundAttachment.srcBeginTime / 1E06;
            // For example srcBeginTime 2,000,000 and srcDuration 5,000,000 play the span from 2.0
            // to 7.0 seconds.
            double endSecond = (soundAttachment.srcBeginTime + soundAttachment.srcDuration) / 1E06;
            audioPlayer.play(startSecond,endSecond);
            String message = "play: " + startSecond + "  " + endSecond;
        }
    }

    /**
     * Stops but keeps the player, unlike hide, which also releases it.
     */
    public void pause() {
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
    }
}
