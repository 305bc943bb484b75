// Stand-in for sprylab's TextureVideoView (com.sprylab.android.widget): a TextureView that plays a
// video through MediaPlayer. The player opens once both a source and the surface exist; start()
// before the player is prepared starts it when prepared.
package com.sprylab.android.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

/**
 * Plays the current uri through one MediaPlayer that openVideo builds only when both uri and
 * surface are set, so whichever of setVideoURI and onSurfaceTextureAvailable comes second opens
 * it. Seeks and start calls made before preparation are kept in seekWhenPrepared and
 * startWhenPrepared, and the prepared callback applies them. Losing the surface texture releases
 * the player, and a new texture reopens the same uri.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private static final String TAG = "TextureVideoView";

    private Uri uri;
    private Surface surface;
    private MediaPlayer player;
    private boolean prepared;
    private boolean startWhenPrepared;
    private int seekWhenPrepared;
    private boolean requestAudioFocus = true;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private MediaPlayer.OnErrorListener onErrorListener;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setVideoPath(String path) {
        setVideoURI(path == null ? null : Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        this.uri = uri;
        seekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    public void setShouldRequestAudioFocus(boolean shouldRequestAudioFocus) {
        this.requestAudioFocus = shouldRequestAudioFocus;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    public void start() {
        if (player != null && prepared) {
            player.start();
        }
        startWhenPrepared = true;
    }

    public void pause() {
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
        startWhenPrepared = false;
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public void seekTo(int msec) {
        if (player != null && prepared) {
            player.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = msec;
        }
    }

    /** Stops and releases the player; a later setVideoURI/setVideoPath opens a new one. */
    public void stopPlayback() {
        release();
        startWhenPrepared = false;
    }

    private void openVideo() {
        if (uri == null || surface == null) {
            return;
        }
        release();
        if (requestAudioFocus) {
            AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                am.requestAudioFocus(new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA).build())
                        .build());
            }
        }
        MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setOnPreparedListener(p -> {
            prepared = true;
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(p);
            }
            if (seekWhenPrepared != 0) {
                p.seekTo(seekWhenPrepared);
                seekWhenPrepared = 0;
            }
            if (startWhenPrepared && !p.isPlaying()) {
                p.start();
            }
        });
        mp.setOnCompletionListener(p -> {
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(p);
            }
        });
        mp.setOnErrorListener((p, what, extra) -> {
            Log.w(TAG, "playback error " + what + "/" + extra + " for " + uri);
            return onErrorListener != null && onErrorListener.onError(p, what, extra);
        });
        try {
            mp.setDataSource(getContext(), uri);
            mp.setSurface(surface);
            mp.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "unable to open " + uri, e);
            if (onErrorListener != null) {
                onErrorListener.onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    /** Releases the player; the view can open a new source afterwards. */
    public void release() {
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
        prepared = false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        openVideo();
    }

    /**
     * Size changes do nothing in this stub, whereas the library's view can apply a pending seek
     * and start playback here.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        release();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
