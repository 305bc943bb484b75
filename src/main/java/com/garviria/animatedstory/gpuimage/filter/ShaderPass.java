package com.garviria.animatedstory.gpuimage.filter;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A ShaderFilter whose fragment shader is read from a file (the player's shader files); an
 * unreadable file gives an empty shader, which fails to build and draws nothing.
 */
public class ShaderPass extends ShaderFilter {

    public ShaderPass(String shaderPath, int mode) {
        super(read(shaderPath), mode);
    }

    private static String read(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return "";
        }
    }
}
