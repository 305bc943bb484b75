/*
 * Wraps one public String, set at construction and reassignable; null is accepted.
 */
package com.prilaren.instories.event;

public class KeyHolder {

    public String key;

    public KeyHolder(String key) {
        this.key = key;
    }
}
