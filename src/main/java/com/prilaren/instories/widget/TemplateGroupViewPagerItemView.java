/*
 * Builds one page of a template-group pager from a single inflated layout, in one of two modes
 * picked by the constructor: a still template backed by an ImageConfig, or an animated one backed
 * by a VideoConfig2. In video mode the id-named thumbnail is loaded into the cover image and the
 * id-named video file is bound to a looping texture view. Both modes send a tap on the container
 * to Callback.gotoEdit and set the lock badge from isLock. Callers then switch between cover,
 * video and download progress with the show, hide and update methods. showVideo reads videoConfig,
 * which only the video constructor sets.
 */
package com.prilaren.instories.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.prilaren.instories.R;
import com.prilaren.instories.download.DownloadState;
import com.prilaren.instories.download.ImageConfig;
import com.prilaren.instories.download.VideoConfig2;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.utils.AppContextHolder;
import com.sprylab.android.widget.TextureVideoView;

public class TemplateGroupViewPagerItemView extends FrameLayout {

    private Context context;
    public ImageConfig imageConfig;
    public VideoConfig2 videoConfig;

    /**
     * True when built from a VideoConfig2, false when built from an ImageConfig.
     */
    private boolean isDynamic;

    private String group;

    public ImageView ivContent;

    private LinearLayout llContainer;
    private RelativeLayout rlEdit;
    private ProgressPieView progressBar;
    private TextView tvProgress;
    public TextureVideoView textureVideoView;
    private ImageView ivVipIcon;

    /**
     * Controls the VIP badge only when updateVip runs.
     */
    private boolean isLock;

    private Callback callback;
    /**
     * Image mode: videoConfig stays null and staticInit never sets a video source.
     */
    public TemplateGroupViewPagerItemView(Context context, ImageConfig imageConfig, String group, boolean isLock, Callback callback){
        super(context);
        this.context = context;
        this.imageConfig = imageConfig;
        this.isDynamic = false;
        this.group = group;
        this.isLock = isLock;

        this.callback = callback;
        staticInit();

    }


    /**
     * Video mode: imageConfig stays null, and dynamicInit loads the thumbnail and binds the video
     * file.
     */
    public TemplateGroupViewPagerItemView(Context context, VideoConfig2 videoConfig, String group, boolean isLock, Callback callback){
        super(context);
        this.context = context;
        this.videoConfig = videoConfig;
        this.isDynamic = true;
        this.group = group;
        this.isLock = isLock;

        this.callback = callback;
        dynamicInit();

    }

    private void initVideo(){
        // A path is set only when ResManager reports SUCCESS for dynamic_video_<id>.mp4. Otherwise
        // the view has no source until showVideo sets one.
        if (DownloadState.SUCCESS == ResManager.getInstance().downloadVideo("dynamic_video_" + videoConfig.id + ".mp4")) {
            textureVideoView.setVideoPath(ResManager.getInstance().getVideoFile("dynamic_video_" + videoConfig.id + ".mp4").getPath());
        }
        textureVideoView.setShouldRequestAudioFocus(false);
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener below, which would restart the stopped player.
        textureVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                textureVideoView.stopPlayback();
                return true;
            }
        });
        textureVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                //播放完毕继续播放
                if (mp != null) {
                    // Calling start on the same player after completion replays it from the
                    // beginning, which gives a loop without setting the path again.
                    mp.start();
                }
            }
        });
    }

    private void staticInit() {
        // Inflated with no parent and then added by hand at the end, so the whole layout sits one
        // level inside this FrameLayout.
        FrameLayout view = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.view_template_group_view_pager_item, null, false);
        textureVideoView = view.findViewById(R.id.texture_video_View);
        rlEdit = view.findViewById(R.id.rl_edit);
        ivVipIcon = view.findViewById(R.id.iv_vip_icon);
        tvProgress = view.findViewById(R.id.tv_progress);
        progressBar = view.findViewById(R.id.progress_bar);
        ivContent = view.findViewById(R.id.iv_content);
        llContainer = view.findViewById(R.id.ll_container);

        // Must come after the findViewById calls because it reads ivVipIcon.
        updateVip();
        llContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // Still items report the template id.
                    callback.gotoEdit(imageConfig.templateId);
                }
            }
        });

        addView(view);
    }

    /**
     * Same inflation as staticInit, plus the cover thumbnail and the video setup. A tap here
     * reports videoConfig.id.
     */
    public void dynamicInit() {
        FrameLayout view = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.view_template_group_view_pager_item, null, false);
        textureVideoView = view.findViewById(R.id.texture_video_View);
        rlEdit = view.findViewById(R.id.rl_edit);
        ivVipIcon = view.findViewById(R.id.iv_vip_icon);
        tvProgress = view.findViewById(R.id.tv_progress);
        progressBar = view.findViewById(R.id.progress_bar);
        ivContent = view.findViewById(R.id.iv_content);
        llContainer = view.findViewById(R.id.ll_container);

        // The name is built from the video id, so id 12 gives dynamic_listcover_thumbnail_12.jpg,
        // resolved to a full path by ResManager.getWidgetFile.
        String thumb = String.format("dynamic_listcover_thumbnail_%s.jpg", videoConfig.id);
        String fileName = ResManager.getInstance().getWidgetFile(thumb).getPath();

        // Glide is bound to the application context, so this load follows the app's lifecycle
        // rather than the hosting screen's.
        Glide.with(AppContextHolder.context)
                .load(fileName)
                .into(ivContent);
        // A non-opaque texture lets the cover image beneath it show through.
        textureVideoView.setOpaque(false);
        initVideo();
        updateVip();
        llContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.gotoEdit(videoConfig.id);
                }
            }
        });
        addView(view);
    }


    public void hideContent() {
        // INVISIBLE keeps the cover's layout space, whereas the progress views use GONE.
        ivContent.setVisibility(INVISIBLE);
    }

    public void hideProgress() {
        progressBar.setVisibility(GONE);
        tvProgress.setVisibility(GONE);
    }

    /**
     * 隐藏视频 显示出下面的封面图片
     */
    public void hideVideo(){
        textureVideoView.setVisibility(GONE);
        ivContent.setVisibility(VISIBLE);
    }




    public void setLock(boolean lock) {
        // Only stores the flag; call updateVip afterwards to refresh the badge.
        isLock = lock;
    }

    public void showContent() {
        ivContent.setVisibility(VISIBLE);
    }

    public void showProgress() {
        progressBar.setVisibility(VISIBLE);
        tvProgress.setVisibility(VISIBLE);
    }


    /**
     * 显示并播放视频
     */
    public void showVideo(){
        textureVideoView.setVisibility(VISIBLE);
        // Any exception from resolving the file or starting playback is printed and swallowed,
        // leaving the view visible but not playing.
        try {
            //重新设置资源并播放
            textureVideoView.setVideoPath(ResManager.getInstance().getVideoFile("dynamic_video_" + videoConfig.id + ".mp4").getPath());
            textureVideoView.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateProgress(int progressNum) {
        // Takes a percentage: 45 becomes 0.45 for the pie and "45%" for the text. The float cast
        // keeps the fraction, where integer division would give 0.
        progressBar.updateProgress((float)progressNum/100);
        tvProgress.setText(progressNum + "%");
    }

    public void updateVip() {
        if (isLock) {
            ivVipIcon.setVisibility(VISIBLE);
        } else {
            // GONE, so an unlocked item keeps no space for the badge.
            ivVipIcon.setVisibility(GONE);
        }
    }

    /**
     * Receives a template id from still items and a video id from video items.
     */
    public interface Callback {
        void gotoEdit(int id);
    }
}
