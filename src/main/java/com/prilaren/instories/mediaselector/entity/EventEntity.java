package com.prilaren.instories.mediaselector.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Message between the picker screens: what 2771 delivers a final selection, 2774 reports a
 * selection change of the grid cell at position.
 */
public class EventEntity {
    public int what;
    public int position;
    public List<LocalMedia> medias = new ArrayList<>();

    public EventEntity(int what, List<LocalMedia> medias) {
        this.what = what;
        this.medias = medias;
    }

    public EventEntity(int what, List<LocalMedia> medias, int position) {
        this(what, medias);
        this.position = position;
    }
}
