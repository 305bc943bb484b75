/*
 * Callback that reports a clicked item by its position.
 */
package com.garviria.animatedstory.adapter;

public interface OnItemClickListener {
    void onItemClick(int position);
}
