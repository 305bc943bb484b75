/*
 * Plays a raw video resource in a loop, sized wider than the screen and centered, with a solid
 * color mask over it until the player is prepared. The owner drives playback through start, pause,
 * seekTo and stop, and is told of preparation through Callback.
 */
package com.prilaren.instories.widget.guide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.ThreadUtils;
import com.sprylab.android.widget.TextureVideoView;

@SuppressLint("ViewConstructor")
public class AppGuideVideoView extends FrameLayout {

    private static final float VIDEO_ASPECT_RATIO = 0.8064935f;
    private Context mContext;
    private TextureVideoView tvv;
    private int videoResourceId;
    private ImageView ivMask;

    private Callback callback;

    private final int videoWidth;
    private final int videoHeight;
    private String maskColor;

    public AppGuideVideoView(@NonNull Context context, int videoResourceId, String maskColor) {
        super(context);
        mContext = context;
        this.videoResourceId = videoResourceId;
        // Width is 50dp more than the screen, and height follows from the fixed aspect ratio. setX
        // below shifts the view left by half the excess: a 1080px screen with 150px for 50dp gives
        // a 1230px view at x = -75, overflowing by 75px on each side.
        videoWidth = DisplayUtils.getScreenWidth() + DisplayUtils.dpToPx(50f);
        videoHeight = (int) (videoWidth / VIDEO_ASPECT_RATIO);
        this.maskColor = maskColor;
        init();
    }

    private void init() {
        // One LayoutParams object is shared by the video and the mask, so both cover the same
        // area.
        FrameLayout.LayoutParams params = new LayoutParams(videoWidth, videoHeight);
        params.gravity = Gravity.CENTER_VERTICAL;
        tvv = new TextureVideoView(mContext);
        tvv.setLayoutParams(params);
        tvv.setX((DisplayUtils.getScreenWidth() - videoWidth) / 2.0f);
        addView(tvv);

        ivMask = new ImageView(mContext);
        ivMask.setLayoutParams(params);
        ivMask.setX((DisplayUtils.getScreenWidth() - videoWidth) / 2.0f);
        // parseColor throws IllegalArgumentException if maskColor is not a valid color string.
        ivMask.setBackgroundColor(Color.parseColor(maskColor));
        addView(ivMask);
        tvv.setOpaque(false);
        tvv.setShouldRequestAudioFocus(false);
        // Builds an android.resource URI so the player reads the resource by id from this app's
        // package.
        Uri path = Uri.parse("android.resource://" + mContext.getApplicationContext().getPackageName() + "/" + videoResourceId);
        tvv.setVideoURI(path);
        tvv.setOnPreparedListener(mp -> {
            if (callback != null) {
                callback.onPrepared();
            }
            // Hides the mask a short delay after preparation, so it covers the view until then.
            ThreadUtils.runOnUiThreadDelayed(() -> ivMask.setVisibility(GONE), 100L);
        });
        tvv.setOnCompletionListener(mp -> {
            // Restarts the player on completion, so the video loops.
            if (mp != null) {
                mp.start();
            }
        });
        tvv.setOnErrorListener((mp, what, extra) -> {
            // Returning true marks the error as handled.
            tvv.stopPlayback();
            return true;
        });
    }

    /**
     * Pauses only while playing.
     */
    public void pause() {
        if (tvv != null) {
            if (tvv.isPlaying()) {
                tvv.pause();
            }
        }
    }

    public void seekTo(int start) {
        if (tvv != null) {
            tvv.seekTo(start);
        }
    }

    public interface Callback {
        void onPrepared();
        void onCompleted();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void start() {
        if (tvv != null) {
            tvv.start();
        }

    }

    public void stop() {
        if (tvv != null) {
            pause();
            tvv.stopPlayback();
        }
    }
}
