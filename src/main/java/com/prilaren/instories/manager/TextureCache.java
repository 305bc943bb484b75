/*
 * Maps image paths to GL texture ids so each file is uploaded once, and remembers missing files as
 * -1. release deletes every cached id and starts a new empty map. The GL calls here need a thread
 * with the GL context current.
 */
package com.prilaren.instories.manager;

import android.opengl.GLES20;

import com.prilaren.instories.util.GlUtil;
import com.prilaren.utils.AppContextHolder;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TextureCache {

    private Map<String, Integer> textureIds;

    public TextureCache() {
        textureIds = new HashMap<>();
    }

    public int getTextureId(String imagePath) {
        if (imagePath == null || imagePath.length() == 0) {
            return -1;
        }
        Integer textureId = textureIds.get(imagePath);
        if (textureId == null) {
            // A missing path is cached as -1, so a file created later keeps returning -1 until
            // release.
            if (!new File(imagePath).exists()) {
                textureId = -1;
                textureIds.put(imagePath, textureId);
            } else {
                textureId = GlUtil.loadTextureFromPath(AppContextHolder.context, imagePath);
                textureIds.put(imagePath, textureId);
            }
        }
        return textureId;
    }

    public void release() {
        int[] textures = new int[1];
        Iterator<Integer> iterator = textureIds.values().iterator();
        while (iterator.hasNext()) {
            textures[0] = iterator.next();
            GLES20.glDeleteTextures(1, textures, 0);
        }
        // Replacing the map rather than ending use leaves the cache usable; each path is reloaded
        // on its next request.
        textureIds = new HashMap<>();
    }

}
