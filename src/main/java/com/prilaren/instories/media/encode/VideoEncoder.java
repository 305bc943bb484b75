/*
 * Creates an H.264 encoder fed through an input Surface at a requested size and frame rate. If
 * configure throws, it shrinks both sides to 90% and retries, with at most five attempts. It then
 * creates the input Surface and starts the codec, while BaseEncoder's worker drains the output.
 * Callers render into getInputSurface and should read getWidth and getHeight, which may be smaller
 * than the size they asked for.
 */
package com.prilaren.instories.media.encode;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import com.prilaren.instories.export2.MediaType;

public class VideoEncoder extends BaseEncoder {

    private static final String MIME_TYPE = "video/avc";
    /**
     * 0.5 bits per pixel per frame.
     */
    private static float BITRATE_FACTOR = 1 / 2f;

    private Surface inputSurface;

    private int width, height;
    private int frameRate;

    /**
     * Every failure surfaces as an Exception with an empty message.
     */
    public VideoEncoder(int videoWidth, int videoHeight, int frameRate, EncoderCallback callback) throws Exception {
        super(callback, MediaType.VIDEO);

        this.width = videoWidth;
        this.height = videoHeight;
        this.frameRate = frameRate;


        try {
            codec = MediaCodec.createEncoderByType(MIME_TYPE);
        } catch (Exception e) {
            throw new Exception("");
        }

        // Sizes shrink with integer division, e.g. 1920x1080 becomes 1728x972, then 1555x874. A
        // success breaks out before the decrement, so only five failures bring tryCount to 0.
        int tryCount = 5;
        while (tryCount > 0) {
            try {
                // 可能抛出异常
                configureFormat();
                break;
            } catch (Exception e) {
                // 失败就尝试以0.9的尺寸再来一次
                width = width * 9 / 10;
                height = height * 9 / 10;
            }
            tryCount--;
        }

        if (tryCount <= 0) {
            throw new Exception("");
        }

        // MediaCodec requires the input Surface to be created after configure and before start.
        inputSurface = codec.createInputSurface();

        try {
            codec.start();
        } catch (Exception e) {
            throw new Exception("");
        }
    }

    /**
     * For example, 30 fps at 1280x720 gives 0.5 × 30 × 921,600 = 13,824,000 bits per second.
     */
    private int computeBitrate() {
        return (int) (BITRATE_FACTOR * frameRate * width * height);
    }

    private void configureFormat() {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, computeBitrate());
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        // A key frame every 10 seconds.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    }

    /**
     * When BaseEncoder's worker calls release, this override runs as well, so the Surface is freed
     * after the codec.
     */
    @Override
    public void release() {
        super.release();

        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
    }

    /**
     * Returns the configured height, after any shrinking.
     */
    public int getHeight() {
        return height;
    }

    public Surface getInputSurface() {
        return inputSurface;
    }

    public int getWidth() {
        return width;
    }

}
