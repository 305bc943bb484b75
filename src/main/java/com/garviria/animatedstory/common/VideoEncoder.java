/*
 * H.264 video encoder that takes frames through a MediaCodec input Surface. The constructor
 * creates the codec, configures it, shrinking the size to three quarters after a failed attempt,
 * then creates the input surface and starts the codec. getWidth and getHeight report the size
 * actually used, which can be smaller than requested.
 */
package com.garviria.animatedstory.common;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import androidx.annotation.RequiresApi;

public class VideoEncoder extends MediaEncoder {
    private static String MIME_TYPE = "video/avc";
    private Surface inputSurface;
    private int videoWidth;
    private int videoHeight;
    private int frameRate;

    /**
     * Bits per pixel per frame; for 1280x720 at 30 fps, 0.8*30*1280*720 gives 22118400, logged as
     * about 21.09 Mbps. Shared by every encoder created after a change.
     */
    public static float BITRATE_FACTOR = 0.8f;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public VideoEncoder(MediaEncoder listener, int width, int height, int frameRate) throws Exception {
        super(listener, MediaType.Video);
        this.videoWidth = width;
        this.videoHeight = height;
        this.frameRate = frameRate;

        try {
            mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        }catch (Exception e){
            throw new Exception("");
        }
        // Two attempts: if the first configure fails, for example at 1920x1080, the second uses
        // 1440x810; a second failure leaves retry at 0 and the constructor throws.
        int retry = 2;
        while (retry > 0){
            try {
                configureEncoder();
                break;
            } catch (Exception ignored) {
                // 配置失败时缩小尺寸重试
                String tag = "创建失败: " + videoWidth + "  " + videoHeight;
                videoWidth = videoWidth * 3 / 4;
                videoHeight = videoHeight * 3 / 4;
                retry--;
            }
        }
        if (retry <= 0) {
            throw new Exception("");
        }
        // MediaCodec only allows createInputSurface after configure and before start.
        inputSurface = mediaCodec.createInputSurface();

        try {
            mediaCodec.start();
        }catch (Exception e){
            throw new Exception("");
        }
    }

    private int calcBitrate(){
        int bitrate = (int)(BITRATE_FACTOR * frameRate * videoWidth * videoHeight);
        DebugLog.log(String.format("bitrate=%5.2f[Mbps]", bitrate / 1024f / 1024f));
        return bitrate;
    }

    @Override
    protected void release() {
        super.release();
        if (inputSurface != null){
            inputSurface.release();
            inputSurface = null;
        }
    }

    protected void configureEncoder() throws Exception {
        DebugLog.log("Video Encoder: " + videoWidth + "X" + videoHeight);
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, videoWidth, videoHeight);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, calcBitrate());
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        // The key frame interval is in seconds, so a key frame comes roughly every 10 seconds.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);

        mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    }

    public int getHeight() {
        return videoHeight;
    }

    public Surface getInputSurface() {
        return inputSurface;
    }

    public int getWidth() {
        return videoWidth;
    }
}
