/*
 * ScrollView that forwards each scroll position change to one optional listener, passing the new
 * horizontal and vertical scroll offsets after the framework's own handling.
 */
package com.prilaren.instories.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScrollListenedScrollView extends ScrollView {

    private OnScrollListener listener;

    public ScrollListenedScrollView(Context context) {
        super(context);
    }

    public ScrollListenedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollListenedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScroll(l, t);
        }
    }

    /**
     * Replaces any previous listener; null stops the callbacks.
     */
    public void setOnScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }

    public interface OnScrollListener {
        void onScroll(int l, int t);
    }
}
