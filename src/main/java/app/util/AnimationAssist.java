package app.util;

import com.garviria.animatedstory.animation.entity.Project;
import com.garviria.animatedstory.view.StickerLayer;
import com.garviria.animatedstory.view.logo.LogoLayer;
import com.prilaren.instories.jni.AudioMixer;

import java.util.Map;

/**
 * What the animated-story editor offers to its player, exporter, timeline and panels: the project
 * being edited, its layers, its sound and its timing. Times are in microseconds.
 */
public interface AnimationAssist {

    Project getProject();

    /** The project whose pages (animation page configs) the stickers are shown on. */
    Project getAnimationConfig();

    StickerLayer getStickerLayer();

    LogoLayer getLogoLayer();

    AudioMixer getAudioMixer();

    AudioMixer getSoundManager();

    int getCurrentPager();

    long getDuration();

    void setDuration(long durationUs);

    long getMinDuration();

    /** What StickerLayer subtracts from the duration to get the time added to the template. */
    long getExtraDuration();

    /** Uniform values handed to the project's shaders, by uniform name. */
    Map<String, Float> getShaderParams();

    /** How the player's last filter writes its output. */
    int getOutputMode();
}
