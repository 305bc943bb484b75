package com.prilaren.instories.jni;

/**
 * One sound for the native mixer: which file, from where in the file (srcBeginTime), where it
 * starts in the mix (beginTime), for how long (srcDuration), all in microseconds.
 */
public class AudioTrackConfig {

    public int soundId;
    public String filepath;
    public long srcBeginTime;
    public long beginTime;
    public float volume;
    public float speed;
    public boolean fadeIn;
    public boolean fadeOut;
    public long srcDuration;

    public AudioTrackConfig(int soundId, String filepath, long srcBeginTime, long beginTime, float volume,
                            float speed, boolean fadeIn, boolean fadeOut, long srcDuration) {
        this.soundId = soundId;
        this.filepath = filepath;
        this.srcBeginTime = srcBeginTime;
        this.beginTime = beginTime;
        this.volume = volume;
        this.speed = speed;
        this.fadeIn = fadeIn;
        this.fadeOut = fadeOut;
        this.srcDuration = srcDuration;
    }
}
