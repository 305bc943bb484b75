package com.prilaren.instories.panels;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;

/**
 * Keeps a panel's adapter on the default EventBus only while its list is in a window, so a closed
 * screen lets go of it. The adapter calls bind from onAttachedToRecyclerView and unbind from
 * onDetachedFromRecyclerView.
 */
public class BusWhileInWindow implements View.OnAttachStateChangeListener {

    private final Object subscriber;

    public BusWhileInWindow(Object subscriber) {
        this.subscriber = subscriber;
    }

    public void bind(RecyclerView list) {
        list.addOnAttachStateChangeListener(this);
        if (list.isAttachedToWindow()) {
            onViewAttachedToWindow(list);
        }
    }

    public void unbind(RecyclerView list) {
        list.removeOnAttachStateChangeListener(this);
        onViewDetachedFromWindow(list);
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
