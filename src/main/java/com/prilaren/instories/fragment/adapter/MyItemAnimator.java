package com.prilaren.instories.fragment.adapter;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * The item animator the collection list switches to while its items are replaced; the durations
 * are set by the caller.
 */
public class MyItemAnimator extends DefaultItemAnimator {
}
