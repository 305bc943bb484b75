/*
 * Callback that receives a tapped position and the ItemType naming its list.
 */
package com.prilaren.instories.panels.highlightpanel;

public interface ItemClickListener {
    void itemClick(int position, ItemType type);
}
