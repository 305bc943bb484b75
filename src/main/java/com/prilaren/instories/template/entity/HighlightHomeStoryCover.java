/*
 * Pairs a HighlightContent with a type and a name; backgroundLock starts true.
 */
package com.prilaren.instories.template.entity;

public class HighlightHomeStoryCover {

    public HighlightContent content;
    public int type;
    public String name;
    public boolean backgroundLock = true;

    public HighlightHomeStoryCover() {
    }
}
