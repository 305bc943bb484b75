/*
 * Bundles a TemplateGroup with an int position and a pinned flag, all public and mutable, filled
 * in by one constructor call.
 */
package com.prilaren.instories.event;

import com.prilaren.instories.configmodel.TemplateGroup;

public class TemplateGroupItem {

    public TemplateGroup group;

    public int position;

    public boolean pinned;

    public TemplateGroupItem(TemplateGroup group, int position, boolean pinned) {
        this.group = group;
        this.position = position;
        this.pinned = pinned;
    }
}
