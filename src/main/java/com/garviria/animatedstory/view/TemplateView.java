/*
 * A home-screen card for one video template. It shows a bundled asset thumbnail, a looping preview
 * video once the video file is downloaded, a badge for locked tagged templates, and a download
 * progress pie with a percentage. Clicking the card passes the template id to the
 * TemplateCallback. showVideo and hideVideo switch between the video and the thumbnail, and
 * showProgress and hideProgress toggle the progress widgets.
 */
package com.garviria.animatedstory.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garviria.animatedstory.bean.VideoConfig;
import com.garviria.animatedstory.singleclick.SingleClick;
import com.garviria.animatedstory.view.dialog.ProgressPieView;
import com.garviria.instories.R;
import com.prilaren.utils.AppContextHolder;
import com.sprylab.android.widget.TextureVideoView;

import app.download.DownloadState;
import app.cache.ConfigManager;
import app.cache.ResourceDownloader;
import app.cache.VipManager;

public class TemplateView extends FrameLayout {

    private Context context;
    private String group;
    /**
     * Read by templateId for the asset thumbnail, the video file name and the click callback.
     */
    public VideoConfig config;
    public TextureVideoView videoView;
    private TemplateCallback callback;
    private RelativeLayout btnEdit;
    private ImageView ivPro;
    private TextView tvProgress;
    private ImageView ivContent;
    private ProgressPieView progressBar;

    public TemplateView(Context context, VideoConfig config, String group, TemplateCallback callback) {
        super(context);
        this.context = context;
        this.config = config;
        this.group=group;
        this.callback = callback;
        init();
    }

    public void init() {
        FrameLayout layout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.view_template, null, false);
        videoView = layout.findViewById(R.id.videoView);
        btnEdit = layout.findViewById(R.id.btn_edit);
        ivPro = layout.findViewById(R.id.iv_pro);
        tvProgress = layout.findViewById(R.id.tv_progress);
        progressBar = layout.findViewById(R.id.progress);
        ivContent = layout.findViewById(R.id.iv_content);
        // Builds the thumbnail path from the template id inside the app's bundled assets.
        String asset_path = "file:///android_asset/home/" + config.templateId + ".jpg";
        Glide.with(AppContextHolder.context)
                .load(asset_path)
                .into(ivContent);
        // A non-opaque texture lets the thumbnail behind it show through until the video draws
        // frames.
        videoView.setOpaque(false);
        initVideo();
        updateVip();

        setOnClickListener(new OnClickListener() {
            @Override
            @SingleClick
            public void onClick(View v) {
                if (callback != null) {
                    callback.gotoEdit(config.templateId);
                }
            }
        });

        // Inflated with no root, so FrameLayout's default MATCH_PARENT params fill the card.
        addView(layout);
    }

    public void initVideo() {

        DownloadState downloadState = ResourceDownloader.getInstance().ensureVideo("animated_story_video_" + config.templateId + ".mp4");
        // Only a downloaded video is bound here; with any other state the video path stays unset
        // until showVideo.
        if (downloadState == DownloadState.SUCCESS) {
            videoView.setVideoPath(ResourceDownloader.getInstance().getVideoFile("animated_story_video_" + config.templateId + ".mp4").getPath());
        }
        // The preview plays without asking for audio focus.
        videoView.setShouldRequestAudioFocus(false);
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                videoView.stopPlayback();
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            }
        });
        // Loop the preview video
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp != null) {
                    // Calling start on a player that has completed plays it again from the
                    // beginning.
                    mp.start();
                }
            }
        });
    }

    public void hideProgress() {
        progressBar.setVisibility(GONE);
        tvProgress.setVisibility(GONE);
    }

    public void hideVideo() {
        videoView.setVisibility(GONE);
        ivContent.setVisibility(VISIBLE);
    }

    public void showProgress() {
        progressBar.setVisibility(VISIBLE);
        tvProgress.setVisibility(VISIBLE);
    }

    /**
     * Sets the same file path again and starts playback; any exception from resolving or playing
     * the file is printed and the view stays visible.
     */
    public void showVideo() {
        videoView.setVisibility(VISIBLE);
        try {
            videoView.setVideoPath(ResourceDownloader.getInstance().getVideoFile("animated_story_video_" + config.templateId + ".mp4").getPath());
            videoView.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Takes a whole percent from 0 to 100; the pie needs a fraction. Example: 45 becomes 0.45 and
     * the label "45%".
     */
    public void updateProgress(int progress) {
        progressBar.updateProgress(progress / 100.0f);
        tvProgress.setText(progress + "%");
    }

    public void updateVip() {
        // The badge shows only when the group is non-empty, is among the configured tags, and has
        // not been unlocked; every other case hides it.
        if (!TextUtils.isEmpty(group) && ConfigManager.getInstance().getTags().contains(group) && !VipManager.getInstance().isGoodsUnlockedById(group)) {
            ivPro.setVisibility(VISIBLE);
        } else {
            ivPro.setVisibility(GONE);
        }
    }

    public interface TemplateCallback {
        void gotoEdit(String id);
    }
}
