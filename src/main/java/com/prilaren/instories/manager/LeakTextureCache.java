package com.prilaren.instories.manager;

/**
 * The texture cache the exporter keeps for light-leak images: TextureCache2 under the name its
 * caller uses.
 */
public class LeakTextureCache extends TextureCache2 {
}
