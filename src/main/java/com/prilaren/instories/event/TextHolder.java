/*
 * Wraps one public String, set at construction and reassignable; null is accepted.
 */
package com.prilaren.instories.event;

public class TextHolder {

    public String text;

    public TextHolder(String text) {
        this.text = text;
    }
}
