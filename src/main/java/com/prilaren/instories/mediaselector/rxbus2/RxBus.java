/*
 * Process-wide set of registered subscribers, compared by identity, not equals. The single
 * instance is created lazily with double-checked locking on the volatile field, and every
 * membership call synchronizes on the instance.
 */
package com.prilaren.instories.mediaselector.rxbus2;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * The picker's event bus registry: screens register while they are alive.
 */
public class RxBus {
    private static volatile RxBus defaultInstance;
    /**
     * Two distinct objects that are equal by equals still register separately; registering the
     * same object twice keeps one entry.
     */
    private final Set<Object> subscribers = Collections.newSetFromMap(new IdentityHashMap<>());

    public static RxBus getDefault() {
        if (defaultInstance == null) {
            synchronized (RxBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new RxBus();
                }
            }
        }
        return defaultInstance;
    }

    public synchronized boolean isRegistered(Object subscriber) {
        return subscribers.contains(subscriber);
    }

    public synchronized void register(Object subscriber) {
        subscribers.add(subscriber);
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }
}
