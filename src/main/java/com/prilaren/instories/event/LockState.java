/*
 * Wraps one public boolean, set at construction and reassignable afterward.
 */
package com.prilaren.instories.event;

public class LockState {

    public boolean locked;

    public LockState(boolean locked) {
       this.locked = locked;
    }
}
