/*
 * Drives a native mixer holding several sounds, each keyed by an int sound id: sounds are added,
 * retimed, re-levelled or deleted, and mixed frames are prepared and read at a position given in
 * microseconds. Times taken from SoundAttachment or AudioTrackConfig are divided by one million
 * into seconds before each native call. A static id registry, shared by all mixers, tracks which
 * ids are in use. Each instance method does nothing, or returns -1, 0 or null, while the handle is
 * zero.
 */
package com.prilaren.instories.jni;

import com.garviria.animatedstory.attachment.entity.SoundAttachment;

import java.util.HashSet;
import java.util.Set;

/**
 * JNI audio mixer.
 */
public class AudioMixer extends NativeResource {

    /**
     * Static, so ids are unique across every AudioMixer in the process rather than per mixer;
     * within this class an id leaves the set only through releaseSoundId.
     */
    private static Set<Integer> usedSoundIds = new HashSet<>();

    @Override
    public native long nativeInit();

    @Override
    public native void nativeDestroy(long handle);

    private native int nativeGetAudioCount(long handle);

    private native void nativePreparePlay(long input, double micros);

    private native byte[] nativeReadFrame(long input, double micros);

    private native int nativeAddSound(long handle, int soundId, String file, double startTime,
                                      double startPlayTime, double duration, float volume, float speed, boolean fadeIn, boolean fadeOut);

    private native void nativeDeleteSound(long handle, int soundId);

    private native void nativeUpdateSound(long handle, int soundId, double startTime, double startPlayTime, double duration,
                                          float volume, float speed, boolean fadeIn, boolean fadeOut);

    private native void nativeSetSoundParam(long handle, int soundId, float volume, boolean fadeIn, boolean fadeOut);

    private native void nativeSetSoundTime(long handle, int soundId, double startTime, double startPlayTime, double duration, float speed);

    private static double MICROS_PER_SECOND = 1e6;


    /**
     * Allocate a new sound id.
     *
     * @return the sound id.
     */
    private static int allocateSoundId() {
        // Linear scan for the smallest free positive id starting at 1: with {1, 2, 4} in use it
        // returns 3 and records it, so the next call returns 5.
        int position = 1;
        while (usedSoundIds.contains(position)) {
            position += 1;
        }
        usedSoundIds.add(position);
        return position;
    }

    private static void markSoundIdUsed(Integer id) {
        usedSoundIds.add(id);
    }

    private static void releaseSoundId(Integer id) {
        usedSoundIds.remove(id);
    }

    /**
     * Passes spec.soundId as it stands; no id is allocated here, so the id already on the spec is
     * what the native side stores. Returns the native result, or -1 for a zero handle or a null
     * spec.
     */
    public int addSound(SoundAttachment spec) {
        if (handle == 0 || spec == null) return -1;
        return this.nativeAddSound(handle,
                spec.soundId,
                spec.filepath,
                spec.srcBeginTime / MICROS_PER_SECOND,
                spec.getBeginTime() / MICROS_PER_SECOND,
                spec.srcDuration / MICROS_PER_SECOND,
                spec.volume,
                spec.speed,
                spec.fadeIn,
                spec.fadeOut);
    }

    /**
     * Fades are always off for a track config, and beginTime is read directly as a field; spec
     * must be non-null, as only the handle is checked.
     */
    public int addSoundSpec(AudioTrackConfig spec) {
        if (handle == 0) return -1;
        return this.nativeAddSound(handle,
                spec.soundId,
                spec.filepath,
                spec.srcBeginTime / MICROS_PER_SECOND,
                spec.beginTime / MICROS_PER_SECOND,
                spec.srcDuration / MICROS_PER_SECOND,
                spec.volume,
                spec.speed,
                false,
                false);
    }

    /**
     * Removes the sound from the native mixer only; the id stays in the static registry, unlike
     * removeSound.
     */
    public void deleteSound(int soundId) {
        if (handle == 0) return;
        this.nativeDeleteSound(handle, soundId);
    }

    /**
     * The native delete comes first, then the id goes back to the registry and the attachment is
     * marked -1, so a later allocateSoundId can hand the same number to another sound.
     */
    public void removeSound(SoundAttachment sound) {
        if (handle == 0) return;
        this.nativeDeleteSound(handle, sound.soundId);
        // Also reset the sound id.
        AudioMixer.releaseSoundId(sound.soundId);
        sound.soundId = -1;
    }

    public int getAudioCount() {
        if (handle == 0) return 0;
        return this.nativeGetAudioCount(handle);
    }

    public void preparePlayback(long playbackPosition) {
        if (handle == 0) return;
        this.nativePreparePlay(handle, playbackPosition / MICROS_PER_SECOND);
    }

    /**
     * micros is converted to seconds before the native read, e.g. 40,000 µs becomes 0.04 s.
     */
    public byte[] readFrame(long micros) {
        if (handle == 0) return null;
        return this.nativeReadFrame(this.handle, micros / MICROS_PER_SECOND);
    }

    /**
     * update sound params.
     */
    public void updateSound(SoundAttachment sound) {
        if (handle == 0 || sound == null) return;
        // A NullPointerException raised while gathering the arguments or during the native call is
        // printed and not rethrown.
        try {
            this.nativeUpdateSound(this.handle,
                    sound.soundId,
                    sound.srcBeginTime / MICROS_PER_SECOND,
                    sound.getBeginTime() / MICROS_PER_SECOND,
                    sound.srcDuration / MICROS_PER_SECOND,
                    sound.volume,
                    sound.speed,
                    sound.fadeIn,
                    sound.fadeOut);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Volume and fades only; timing stays as it is.
     */
    public void updateVolume(SoundAttachment sound) {
        if (handle == 0 || sound == null) return;
        this.nativeSetSoundParam(handle, sound.soundId, sound.volume, sound.fadeIn, sound.fadeOut);
    }

    // Update sound time only.
    public void setSoundTime(SoundAttachment sound) {
        // Sends timing and speed only, leaving volume and fades to updateVolume.
        if (handle == 0) return;
        this.nativeSetSoundTime(handle,
                sound.soundId,
                sound.srcBeginTime / MICROS_PER_SECOND,
                sound.getBeginTime() / MICROS_PER_SECOND,
                sound.srcDuration / MICROS_PER_SECOND,
                sound.speed);
    }
}
