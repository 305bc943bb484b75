/*
 * Wraps one public boolean, set at construction and reassignable afterward.
 */
package com.prilaren.instories.event;

public class VisibilityState {

    public boolean visible;

    public VisibilityState(boolean visible) {
        this.visible = visible;
    }
}
