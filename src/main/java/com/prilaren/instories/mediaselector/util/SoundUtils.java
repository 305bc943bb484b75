/*
 * Plays the system key-click effect through AudioManager only when the caller enables it; without
 * an audio service it does nothing.
 */
package com.prilaren.instories.mediaselector.util;

import android.content.Context;
import android.media.AudioManager;

/**
 * Click sound of the picker grid.
 */
public class SoundUtils {

    public static void playClickSound(Context context, boolean enabled) {
        if (!enabled) {
            return;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
        }
    }
}
