/*
 * Process-wide holder for the media items the user picked, plus one MediaElement, reached through
 * a lazily created singleton. getSelected returns the live list, so callers see later setSelected
 * or clearSelected changes.
 */
package com.prilaren.instories.manager;

import com.prilaren.instories.mediaselector.entity.LocalMedia;
import com.prilaren.instories.template.entity.MediaElement;

import java.util.ArrayList;
import java.util.List;

public class SelectedMedia {
    // 单例模式
    private static SelectedMedia instance;

    private List<LocalMedia> selectedList;

    public MediaElement mediaElement;

    private SelectedMedia() {
        selectedList = new ArrayList<>();
    }

    public static SelectedMedia getInstance() {
        if (instance == null) {
            synchronized (SelectedMedia.class) {
                if (instance == null) {
                    instance = new SelectedMedia();
                }
            }
        }

        return instance;
    }

    public void setSelected(List<LocalMedia> list) {
        // The list object is refilled in place rather than replaced, so references already handed
        // out stay current.
        selectedList.clear();
        selectedList.addAll(list);
    }

    public void clearSelected() {
        selectedList.clear();
    }

    public List<LocalMedia> getSelected() {
        return selectedList;
    }
}
