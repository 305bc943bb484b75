/*
 * Posted by DismissListener 30 ms after the audio dialog closes; reloads that audio path into the
 * activity's player.
 */
package com.prilaren.instories.mediaselector;

class DelayedDismissTask implements Runnable {
    final DismissListener listener;

    DelayedDismissTask(DismissListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.reloadAudio(listener.audioPath);
    }
}
