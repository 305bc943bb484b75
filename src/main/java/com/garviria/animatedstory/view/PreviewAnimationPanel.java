/*
 * Shows a full-width animation preview area inside a given RelativeLayout, with its height set to
 * the screen height minus 250dp, and drives a GLVideoPlayer built from the AnimationAssist. The
 * constructor inflates and attaches the panel and creates the player, but the video surface is
 * only created on showPreviewAnimationPanel, once the panel has been laid out and has a real size.
 * Playback calls (play, seekTo, pause, setPlayCallback) pass straight to the player.
 * hidePreviewAnimationPanel releases audio focus, resets the sticker animations and detaches the
 * surface, so each show builds a new surface. The public isShow flag tracks which of the two
 * states the panel is in.
 */
package com.garviria.animatedstory.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.garviria.animatedstory.common.VideoTextureView;
import com.garviria.animatedstory.gpuimage.filter.FilterGroup;
import com.garviria.instories.R;
import com.prilaren.instories.MyApplication;
import com.prilaren.instories.util.DisplayUtils;

import app.player.GLVideoPlayer;
import app.util.AnimationAssist;

public class PreviewAnimationPanel {
    private FilterGroup filterGroup;
    /**
     * Set by the show and hide methods only; callers read it to know whether the panel is visible.
     */
    public boolean isShow = false;
    private Context context;
    private StickerLayer stickerLayer;
    private AnimationAssist animationAssist;
    private RelativeLayout parentView;
    private RelativeLayout panelView;
    private VideoTextureView surfaceView;

    private GLVideoPlayer videoPlayer;

    public PreviewAnimationPanel(Context context, RelativeLayout parentView, AnimationAssist animationAssist) {
        this.context = context;
        stickerLayer = animationAssist.getStickerLayer();
        this.animationAssist = animationAssist;
        this.parentView = parentView;
        // Inflated with no root, so the parent's addView on the next line supplies
        // RelativeLayout.LayoutParams, which the cast below depends on.
        panelView = (RelativeLayout) LayoutInflater.from(MyApplication.appContext).inflate(R.layout.panel_animation_preview, null, false);
        parentView.addView(panelView);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        // Leaves 250dp of the screen height for the rest of the parent's content.
        layoutParams.height = DisplayUtils.getScreenHeight(null) - DisplayUtils.dpToPx(250.0F);

        panelView.setLayoutParams(layoutParams);
        initVideo();
    }

    /**
     * Reads the panel's current width and height, so it must run after layout; the show method
     * calls it each time the panel opens.
     */
    private void initSurfaceView() {
        surfaceView = new VideoTextureView(context);
        panelView.addView(surfaceView);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        float w = panelView.getWidth();
        float h = panelView.getHeight();

        // Fit a 9:16 surface inside the panel
        if (w / h > Float.valueOf(9) / 16) {
            params.height = (int) h;
            params.width = (int) (h * 9 / 16);
        } else {
            params.width = (int) w;
            params.height = (int) (w * 16 / 9);
        }
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        surfaceView.setLayoutParams(params);
        // Binds the player to the new surface; an older surface was removed in
        // hidePreviewAnimationPanel.
        videoPlayer.setTextureView(surfaceView);
    }

    private void initVideo() {
        videoPlayer = new GLVideoPlayer(animationAssist);
    }

    //隐藏界面
    public void hidePreviewAnimationPanel() {
        videoPlayer.releaseAudioFocus();
        stickerLayer.resetStickerViewAnimation();
        panelView.setVisibility(View.GONE);
        // Removing the surface keeps the next show, which adds a new VideoTextureView, from
        // stacking a second one.
        panelView.removeView(surfaceView);
        isShow = false;
    }

    public boolean isAudioStopped() {
        return videoPlayer.isAudioIdle();
    }

    /**
     * Makes the same player call as hidePreviewAnimationPanel but keeps the panel and its surface
     * in place.
     */
    public void pause() {
        videoPlayer.releaseAudioFocus();
    }

    public void play(long start, long end) {
        videoPlayer.play(start, end);
    }

    public void seekTo(long position) {
        videoPlayer.seekTo(position);
    }

    public void setPlayCallback(GLVideoPlayer.PlaybackListener playbackListener) {
        videoPlayer.setProgressListener(playbackListener);
    }

    //显示界面
    public void showPreviewAnimationPanel() {
        panelView.setVisibility(View.VISIBLE);
        // Brings the panel to the front so the preview is drawn above the parent's other children.
        parentView.bringChildToFront(panelView);
        initSurfaceView();
        isShow = true;
    }

}
