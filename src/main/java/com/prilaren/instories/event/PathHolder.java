/*
 * Wraps one public String, set at construction and reassignable; null is accepted.
 */
package com.prilaren.instories.event;

public class PathHolder {

    public String path;

    public PathHolder(String path) {
        this.path = path;
    }

}
