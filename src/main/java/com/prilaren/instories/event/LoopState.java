/*
 * Wraps one public boolean, set at construction and reassignable afterward.
 */
package com.prilaren.instories.event;

public class LoopState {
    public boolean looping;

    public LoopState(boolean looping) {
        this.looping = looping;
    }
}
