/*
 * Callback that receives the template id of a tapped list cell.
 */
package com.prilaren.instories.fragment.adapter;

public interface OnItemClickListener {
    void onItemClick(int templateId);
}
