package com.garviria.animatedstory.bean;

import java.util.List;

/**
 * A shader pass of an animated template: the shader file's name and the textures it samples.
 */
public class Shader {
    public String name;
    public List<Texture> textures;
}
