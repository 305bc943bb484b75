/*
 * Runs when the audio dialog is dismissed: it stops the activity's 200 ms progress polling,
 * schedules DelayedDismissTask to reset the player 30 ms later, then dismisses the dialog again if
 * it still shows, printing any error.
 */
package com.prilaren.instories.mediaselector;

import android.content.DialogInterface;
import android.os.Handler;

class DismissListener implements DialogInterface.OnDismissListener {
    final AddPhotoSelectorActivity activity;
    final String audioPath;

    DismissListener(AddPhotoSelectorActivity activity, String audioPath) {
        this.activity = activity;
        this.audioPath = audioPath;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.progressHandler.removeCallbacks(activity.progressRunnable);
        new Handler().postDelayed(new DelayedDismissTask(this), 30);
        try {
            if (activity.audioDialog != null && activity.audioDialog.isShowing()) {
                activity.audioDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
