/*
 * Runs 600 ms after an imported video's layout step: it notifies the init-complete listener,
 * starts playback from the head when autoPlay is set, then posts a TrackMarker event.
 */
package com.prilaren.instories.widget;

import com.prilaren.instories.event.TrackMarker;

import org.greenrobot.eventbus.EventBus;

class ImportedVideoStart implements Runnable {
    final VideoPlayerLayout owner;

    ImportedVideoStart(VideoPlayerLayout owner) {
        this.owner = owner;
    }

    public void run() {
        if (this.owner.owner.initCompleteListener != null) {
            this.owner.owner.initCompleteListener.playerInitComplete();
        }

        if (this.owner.owner.editView.autoPlay) {
            this.owner.owner.editView.playFromHead();
        }

        EventBus.getDefault().post(new TrackMarker());

    }
}
