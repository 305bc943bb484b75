package com.garviria.animatedstory.bean.event;

/**
 * Posted on the EventBus when the saved works change, so the works list reloads.
 */
public class WorkUpdateEvent {
}
