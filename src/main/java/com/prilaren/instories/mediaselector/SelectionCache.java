package com.prilaren.instories.mediaselector;

import com.prilaren.instories.mediaselector.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * The slots of the add-photo strip, kept while the app runs; an empty slot holds null.
 */
public class SelectionCache {
    private static final SelectionCache INSTANCE = new SelectionCache();
    private final List<LocalMedia> medias = new ArrayList<>();

    public static SelectionCache getInstance() {
        return INSTANCE;
    }

    public List<LocalMedia> getMedias() {
        return medias;
    }
}
