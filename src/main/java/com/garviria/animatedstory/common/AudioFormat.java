package com.garviria.animatedstory.common;

/**
 * The PCM layout the animated-story audio works in: 44.1 kHz, 16-bit, stereo, so one frame (a
 * sample for each channel) is 4 bytes.
 */
public class AudioFormat {
    public static final int sampleRate = 44100;
    public static final int channelCount = 2;
    public static final int bytesPerFrame = 2 * channelCount;
}
