/*
 * Wraps one public boolean, set at construction and reassignable afterward.
 */
package com.prilaren.instories.event;

public class SelectionState {

    // object selected?
    public boolean selected;

    public SelectionState(boolean selected) {
        this.selected = selected;
    }
}
