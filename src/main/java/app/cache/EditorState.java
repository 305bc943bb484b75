/*
 * Holds editor objects in one process-wide instance created on the first getInstance call: the
 * current AnimationAssist, a bitmap, attachments, and a text animation config list.
 */
package app.cache;

import android.graphics.Bitmap;

import com.garviria.animatedstory.animation.entity.TextAnimationConfig;
import com.garviria.animatedstory.attachment.entity.Attachment;
import com.garviria.animatedstory.attachment.entity.SoundAttachment;

import app.util.AnimationAssist;

import java.util.List;

public class EditorState {
    private static EditorState instance;

    public AnimationAssist project;
    public Bitmap bitmap;
    public Attachment attachment;
    public SoundAttachment soundAttachment;

    /**
     * Read and written only through the accessors below; it stays null until a caller sets it.
     */
    private List<TextAnimationConfig> textAnimationConfigs;

    public static EditorState getInstance() {
        if (null == instance) {
            instance = new EditorState();
        }
        return instance;
    }

    public List<TextAnimationConfig> getTextAnimationConfigs() {
        return textAnimationConfigs;
    }

    public void setTextAnimationConfigs(List<TextAnimationConfig> configs) {
        textAnimationConfigs = configs;
    }

}
