/*
 * Checks a file for audio, builds a decoder and a streaming AudioTrack from the decoded track
 * format, then lets play run a loop that decodes one frame per pass until a flag, an end time or
 * the end of stream stops it. Decoded PCM returns through writeBuffer, which pushes it into the
 * track. The volatile playing and released flags, the decoder's monitor and a CountDownLatch keep
 * that loop in step with stop, seekTo and release called from other threads. setDataSource must
 * succeed before play does anything.
 */
package com.garviria.animatedstory.common;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import com.prilaren.utils.AppContextHolder;

import app.util.ThreadUtil;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Plays the audio track of a file through a streaming AudioTrack. Decoding runs on a background
 * thread started by play.
 */
public class AudioPlayer implements AudioDecoder.Callback {
    /**
     * Must be called before play. Clears released so a player can be set up again after release.
     * Throws when the metadata reports no audio, and releases the retriever first.
     */
    public void setDataSource(String path) throws Exception {
        released = false;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        if (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) == null) {
            retriever.release();
            throw new Exception("no audio track contained");
        }
        decoder = new AudioDecoder(MediaType.Audio, path);
        decoder.setCallback(this);
        decoder.prepare();
        MediaFormat format = decoder.getMediaFormat();
        // Rate, duration and channel count come from the decoder's track format. Duration is in
        // microseconds, the unit getDuration returns.
        sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        durationUs = format.getLong(MediaFormat.KEY_DURATION);
        int channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        // A channel count of 1 maps to mono and any other count to stereo. A nonzero channel-mask
        // in the format overrides this; a mask of 0 keeps the fallback.
        int channelConfig = channelCount == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        if (format.containsKey("channel-mask")) {
            channelConfig = format.getInteger("channel-mask");
            if (channelConfig == 0) {
                channelConfig = channelCount == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
            }
        }
        int encoding;
        // The decoder's pcm-encoding is read only on API 24 and later; otherwise 16-bit PCM is
        // assumed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && format.containsKey("pcm-encoding")) {
            encoding = format.getInteger("pcm-encoding");
        } else {
            encoding = AudioFormat.ENCODING_PCM_16BIT;
        }
        // The smallest buffer the platform accepts for this rate, layout and encoding is used as
        // the track buffer.
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, encoding);
        audioTrack = new AudioTrack(
                AudioManager.STREAM_MUSIC,
                sampleRate,
                channelConfig,
                encoding,
                minBufferSize,
                AudioTrack.MODE_STREAM
        );
        // The retriever served only the has-audio check.
        retriever.release();
    }

    public long getDuration() {
        return durationUs;
    }

    /**
     * Position of the last decoded audio, in microseconds; 0 once released.
     */
    public long getCurrentTime() {
        // Copied to a local so a release that nulls the field between the check and the call
        // cannot cause a null dereference.
        AudioDecoder current = decoder;
        return current == null ? 0 : current.getCurrentTime();
    }

    /**
     * Called by the decoder with each decoded chunk. Copies info.size bytes out of the buffer and
     * writes them to the track. A streaming-mode write blocks until the track takes the data,
     * which paces decoding to playback. Nothing is written once release has nulled the track.
     */
    @Override
    public boolean writeBuffer(AudioDecoder decoder, ByteBuffer buffer, MediaCodec.BufferInfo info) {
        if (audioTrack != null) {
            byte[] bytes = new byte[info.size];
            buffer.get(bytes);
            audioTrack.write(bytes, 0, info.size);
        }
        return false;
    }

    public static interface OnAudioPlayListener {
        void onAudioPlayCompleted();

        // 播放位置改变时回调(us)
        void onAudioPlayProgressChanged(long time);
    }

    /**
     * Volatile because the background loop in play reads them while other threads set them.
     */
    private volatile boolean playing;
    private volatile boolean released;

    private AudioManager audioManager = (AudioManager) AppContextHolder.context.getSystemService(Context.AUDIO_SERVICE);

    private AudioDecoder decoder;
    private AudioTrack audioTrack;
    private OnAudioPlayListener listener;

    private int sampleRate;
    private long durationUs;

    /**
     * Counted down by the playback loop when it exits, so a new play or a release can wait for the
     * previous loop to finish stopping the track.
     */
    private CountDownLatch stopLatch;

    /* 状态 */

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Only clears the flag. The loop sees it on its next pass and stops the track itself, without
     * reporting completion.
     */
    public synchronized void stop() {
        playing = false;
        audioManager.abandonAudioFocus(null);
    }

    /* 播放 */
    public synchronized void play(double beginTime, double endTime) {
        // Audio focus is requested on every call, even when the guard below rejects playback.
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // Playback starts only after setDataSource succeeded, while nothing is playing and release
        // has not run.
        if (decoder != null && audioTrack != null && !playing && !released) {
            // Seconds to microseconds; for example, 1.5 becomes 1500000.
            final long beginTimeUs = (long) (beginTime * 1000000d);
            final long endTimeUs = (long) (endTime * 1000000d);
            // Waits for a previous loop to exit so its audioTrack.stop cannot land after the play
            // below.
            if (stopLatch != null) {
                try {
                    stopLatch.await();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            playing = true;
            try {
                // If the track refuses to start, the flag is reset so a later play can try again.
                audioTrack.play();
            } catch (Exception e) {
                playing = false;
                return;
            }
            decoder.seekTo(beginTimeUs);
            ThreadUtil.runInBackground(new Runnable() {
                @Override
                public void run() {
                    stopLatch = new CountDownLatch(1);
                    // 仅在播放到结束位置时才算完成
                    boolean completed = false;
                    // Each pass decodes one frame while holding the decoder monitor, which release
                    // also takes, so no frame is decoded during teardown.
                    while (playing) {
                        synchronized (decoder) {
                            if (decoder == null) {
                                playing = false;
                                stopLatch.countDown();
                                DebugLog.log("AudioTrack stop");
                                return;
                            }
                            decoder.decodeNextFrame();
                            if (listener != null) {
                                listener.onAudioPlayProgressChanged(decoder.getCurrentTime());
                            }
                            // Reaching endTimeUs or running out of stream counts as completion.
                            // Leaving because stop or seekTo cleared playing does not.
                            if (decoder.getCurrentTime() >= endTimeUs || decoder.isEnded()) {
                                playing = false;
                                completed = true;
                                break;
                            }
                        }
                    }
                    DebugLog.log("AudioTrack stop");
                    if (audioTrack != null) {
                        try {
                            audioTrack.stop();
                        } catch (Exception ignored) {
                        }
                    }
                    stopLatch.countDown();
                    // Taken under the player lock so the completion callback cannot run in the
                    // middle of release. It is skipped once released is set.
                    synchronized (AudioPlayer.this) {
                        DebugLog.log("----------------- audio beginTime: " + beginTimeUs);
                        if (completed && !released && listener != null) {
                            listener.onAudioPlayCompleted();
                        }
                    }
                }
            });
        }
    }

    /**
     * Stops the loop, then waits at most one second for it to signal exit before freeing the
     * decoder and track. The released flag keeps a late completion callback from firing.
     */
    public synchronized void release() {
        released = true;
        playing = false;
        if (stopLatch != null) {
            try {
                stopLatch.await(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (decoder != null) {
            // This is the monitor the loop holds for each frame, so release waits for any frame in
            // progress.
            synchronized (decoder) {
                if (decoder != null) {
                    decoder.release();
                    decoder = null;
                    if (audioTrack != null) {
                        if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                            audioTrack.stop();
                        }
                        audioTrack.release();
                    }
                    audioTrack = null;
                }
            }
        }
    }

    /* 辅助 */
    public synchronized void seekTo(long timeUs) {
        // Stops playback, and play must be called again to resume.
        playing = false;
        if (null != decoder) {
            decoder.seekTo(timeUs);
        }
    }

    public synchronized void setOnCompleteListener(OnAudioPlayListener listener) {
        this.listener = listener;
    }

    public void setSpeed(float speed) {
        if (null != audioTrack) {
            // Sets the track's sample rate in hertz: at 44100 Hz a speed of 1.5 gives 66150 Hz.
            // Pitch shifts along with speed.
            audioTrack.setPlaybackRate((int) (sampleRate * speed));
        }
    }

    public void setVolume(float volume) {
        if (null != audioTrack) {
            audioTrack.setVolume(volume);
        }
    }
}
