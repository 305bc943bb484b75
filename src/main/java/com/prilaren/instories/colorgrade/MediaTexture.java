/*
 * A SurfaceTexture built on a given GL texture name that also keeps the media element it belongs
 * to, so a frame callback can look up both the element and the texture id.
 */
package com.prilaren.instories.colorgrade;

import android.graphics.SurfaceTexture;

import com.prilaren.instories.template.entity.MediaElement;

public class MediaTexture extends SurfaceTexture {

    private int textureId = -1;

    private MediaElement element;

    public MediaTexture(MediaElement element, int textureId) {
        super(textureId);
        this.element = element;
        this.textureId = textureId;
    }

    public MediaElement getElement() {
        return element;
    }

    public int getTextureId() {
        return textureId;
    }
}
