/*
 * Wraps one public boolean, set at construction and reassignable afterward.
 */
package com.prilaren.instories.event;

public class MuteState {

    public boolean muted;

    public MuteState(boolean muted) {
        this.muted = muted;
    }
}
