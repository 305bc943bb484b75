package com.garviria.animatedstory.view;

import android.view.View;

/**
 * Holder of one page of a looping pager: keeps the page's view and fills it from a data item.
 */
public class LoopViewPager {

    public abstract static class ViewHolder {
        private final View view;

        public ViewHolder(View view) {
            this.view = view;
        }

        public View getView() {
            return view;
        }

        public abstract void update(ViewHolder viewHolder, Object data);
    }
}
