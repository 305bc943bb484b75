/*
 * Caches OpenGL texture ids by file path so each image file is loaded once. getTexture loads a
 * texture on its first request, and releaseAll deletes every cached id and starts an empty map.
 * Both call into GL, so they need the thread with a current GL context.
 */
package com.prilaren.instories.manager;

import android.opengl.GLES20;

import com.prilaren.instories.util.GlUtil;
import com.prilaren.utils.AppContextHolder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class TextureCache2 {

    private Map<String, Integer> textureIds = new HashMap<>();


    public int getTexture(String path) {
        if(path==null || path.length()==0){
            return -1;
        }
        Integer texid = textureIds.get(path);
        if (texid == null) {
            File file = new File(path);
            if (!file.exists()) {
                // Missing files are cached as -1 so later calls skip the disk check. A file
                // created afterwards is not picked up until releaseAll clears the map.
                texid = -1;
                textureIds.put(path, texid);
            } else {
                texid = GlUtil.loadTextureFromPath(AppContextHolder.context, path);
                textureIds.put(path, texid);
            }
        }
        return texid;
    }

    public void releaseAll() {
        int[] textureid = new int[1];
        for (int texid : textureIds.values()) {
            textureid[0] = texid;
            GLES20.glDeleteTextures(1, textureid, 0);
        }
        textureIds = new HashMap<>();
    }


}
