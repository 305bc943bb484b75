package com.prilaren.instories.mediaselector.session;

import com.prilaren.instories.mediaselector.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Media lists shared between the picker screens during one picker session; cleared when the
 * picker closes.
 */
public class MediaSelectorSession {
    private static final MediaSelectorSession INSTANCE = new MediaSelectorSession();
    private final List<LocalMedia> previewMedias = new ArrayList<>();

    public static MediaSelectorSession getInstance() {
        return INSTANCE;
    }

    public void clear() {
        previewMedias.clear();
    }
}
