/*
 * Distinguishes video from audio tracks; AudioPlayer passes Audio to its decoder.
 */
package com.garviria.animatedstory.common;

public enum MediaType {
    Video,
    Audio
}
