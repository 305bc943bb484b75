/*
 * Wraps one public boolean, set at construction and reassignable afterward.
 */
package com.prilaren.instories.event;

public class ToggleState {

    public boolean enabled;

    public ToggleState(boolean enabled) {
        this.enabled = enabled;
    }

}
