/*
 * Horizontal scroll view with a caller-supplied cap on scrollX, a switch that hands all touch to
 * children, and callbacks for scroll changes and finger-up. isInTouch is set on every dispatched
 * touch event and consumed by the next reported scroll change, so the scroll listener can tell
 * scrolls that follow touch input from others. State saving is off, so the framework does not
 * restore the scroll position.
 */
package com.garviria.animatedstory.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import java.util.function.Supplier;

/**
 * Description: 支持最大滚动距离限制和手指抬起回调(OnScrollTouchUpListener)的HorizontalScrollView
 */
public class CustomHScrollView extends HorizontalScrollView {
    /**
     * 是否手指拖动
     */
    private boolean isInTouch = false;
    private OnScrollChangeListener listener;
    private Supplier<Integer> maxScrollXSupplier;
    private OnScrollTouchUpListener upListener;

    private boolean canScroll = true;

    public CustomHScrollView(Context context) {
        super(context);
        // With saving disabled, the framework neither saves nor restores this view's state.
        setSaveEnabled(false);
    }

    public CustomHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSaveEnabled(false);
    }

    /**
     * Drops a pending touch flag, for example before a scroll started from code, so the next
     * callback reports fromTouch as false.
     */
    public void clearTouchState() {
        isInTouch = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Set for every event, up and cancel included. It is cleared only after a scroll is
        // reported to a listener, or by clearTouchState.
        isInTouch = true;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getPointerCount() == 2) {//如果屏幕上是两只手指就把整个事件传给childView(也就是不去滚动ScrollView了)
            // super still runs so the base class keeps its gesture tracking, while returning false
            // leaves the event to the children.
            super.onInterceptTouchEvent(ev);
            return false;
        }
        if (!canScroll) {//如果HorizontalScrollView不可滚动,同样事件传给childView
            super.onInterceptTouchEvent(ev);
            return false;
        }
        return super.onInterceptTouchEvent(ev);//其他情况下,交给super条件判断是否拦截事件(拦截交给自己处理,不拦截交给childView)
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // An IndexOutOfBoundsException from super or the supplier is swallowed so the listener is
        // still notified.
        try {
            super.onScrollChanged(l, t, oldl, oldt);
            // The supplier is asked on every change so the cap can follow the content; with no
            // supplier there is no cap. With a cap of 300, a scroll to 420 is pulled back by
            // scrollTo(300, t), which itself triggers another onScrollChanged with l=300.
            int max = maxScrollXSupplier == null ? Integer.MAX_VALUE : maxScrollXSupplier.get();
            if (l > max) {
                scrollTo(max, t);
            }
        } catch (IndexOutOfBoundsException e) {
        }
        if (listener != null) {
            listener.onScrollChanged(isInTouch, l, t, oldl, oldt);
            // The touch flag is consumed once per reported scroll.
            isInTouch = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // super runs first even when scrolling is disabled, so its internal state stays current,
        // but the event is then reported as unhandled.
        boolean b = super.onTouchEvent(ev);
        if (!canScroll) {//如果HorizontalScrollView不可滚动,同样事件返回false不做处理
            return false;
        }
        if (upListener != null) {
            // Fires on both up and cancel, and only while scrolling is enabled.
            if (ev.getAction() == MotionEvent.ACTION_UP
                    || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                upListener.onScrollTouchUp();
            }
        }
        return b;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setMaxScrollXSupplier(Supplier<Integer> maxScrollXSupplier) {
        this.maxScrollXSupplier = maxScrollXSupplier;
    }

    public void setOnScrollListener(OnScrollChangeListener listener) {
        this.listener = listener;
    }

    public void setOnTouchUpListener(OnScrollTouchUpListener listener) {
        this.upListener = listener;
    }

    public interface OnScrollTouchUpListener {

        void onScrollTouchUp();

    }

    public interface OnScrollChangeListener {

        void onScrollChanged(boolean fromTouch, int newX, int newY, int oldX, int oldY);

    }

}
