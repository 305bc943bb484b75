/*
 * Pairs a tag string with a save count and has no behaviour of its own.
 */
package com.prilaren.instories.template.entity;

public class SaveTag {
    public String tag;

    public int saveCount;

}
