/*
 * Holds six int version numbers; five start at 1 and PosterVersion starts at 0.
 */
package com.prilaren.instories.configmodel;

public class VersionConfig {
    public int SoundListVersion = 1;
    public int MusicListVersion = 1;
    public int PosterVersion;
    public int NewImageStickersVersion = 1;
    public int NewFxStickersVersion = 1;
    public int VideoTypeVersion = 1;
}
