/*
 * Wraps one public String, set at construction and reassignable; null is accepted.
 */
package com.prilaren.instories.event;

public class NameHolder {

    public String name;

    public NameHolder(String name) {
        this.name = name;
    }
}
