/*
 * Wraps one public int, set at construction and freely reassignable afterward.
 */
package com.prilaren.instories.event;

public class IndexHolder {

    public int index;

    public IndexHolder(int index) {
        this.index = index;
    }
}
