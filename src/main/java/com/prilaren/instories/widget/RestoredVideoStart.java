/*
 * Runs 600 ms after the layout step for a video with isMyWork or isResume set. It plays from the
 * head when resuming and otherwise calls seekToSkipBlack. It then notifies the init-complete
 * listener and posts a TrackMarker event.
 */
package com.prilaren.instories.widget;

import com.prilaren.instories.event.TrackMarker;

import org.greenrobot.eventbus.EventBus;

class RestoredVideoStart implements Runnable {
    final VideoPlayerLayout owner;

    RestoredVideoStart(VideoPlayerLayout owner) {
        this.owner = owner;
    }

    public void run() {
        if (this.owner.owner.isResume) {
            this.owner.owner.editView.playFromHead();
        } else {
            this.owner.owner.editView.seekToSkipBlack();
        }

        if (this.owner.owner.initCompleteListener != null) {
            this.owner.owner.initCompleteListener.playerInitComplete();
        }
        EventBus.getDefault().post(new TrackMarker());
    }
}
