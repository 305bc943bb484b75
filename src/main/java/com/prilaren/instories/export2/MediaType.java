/*
 * Names the kind of track a decoder is opened for, video or audio.
 */
package com.prilaren.instories.export2;

public enum MediaType {
    VIDEO, AUDIO
}
