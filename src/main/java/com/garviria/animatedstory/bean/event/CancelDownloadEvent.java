/*
 * Empty event class carrying no data; only its type distinguishes it.
 */
package com.garviria.animatedstory.bean.event;

public class CancelDownloadEvent {
}
