/*
 * Defines four share destinations, one being a catch-all for other platforms.
 */
package com.prilaren.instories.enums;

public enum ShareType {
    NONE,
    INSTAGRAM,
    SNAPCHAT,
    OTHER_PLATFORM,
}
