/*
 * Relays UserWorkManager progress events to a ProgressPieDialog. Each callback posts its work to
 * the UI thread through ThreadUtils.runOnUIThread and drops it if the fragment's activity is null,
 * destroyed or finishing when it runs. onStart resets the pie to zero with a "0/total" label,
 * onProgress moves it, and onFinish dismisses the dialog.
 */
package com.prilaren.instories.fragment;

import com.prilaren.instories.dialog.ProgressPieDialog;
import com.prilaren.instories.manager.UserWorkManager;
import com.prilaren.instories.util.ThreadUtils;

// Updates the progress dialog on the UI thread while the fragment's activity is alive
class MyStoryProgressCallback implements UserWorkManager.ProgressCallback {
    final MyStoryFragment storyFragment;
    final ProgressPieDialog dialog;

    MyStoryProgressCallback(MyStoryFragment fragment, ProgressPieDialog dialog) {
        this.storyFragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onProgress(int absSteps, int total) {
        ThreadUtils.runOnUIThread(() -> {
            if (storyFragment.getActivity() != null
                    && !storyFragment.getActivity().isDestroyed()
                    && !storyFragment.getActivity().isFinishing()) {
                // Float division gives the pie fraction, e.g. 3 of 12 steps yields 0.25; a total
                // of zero produces Infinity or NaN rather than an exception.
                dialog.setProgress(absSteps * 1f / (float) total);
                dialog.setProgressText(absSteps + "/" + total);
            }
        });
    }

    @Override
    public void onStart(int total) {
        ThreadUtils.runOnUIThread(() -> {
            if (storyFragment.getActivity() != null
                    && !storyFragment.getActivity().isDestroyed()
                    && !storyFragment.getActivity().isFinishing()) {
                dialog.setProgress(0f);
                dialog.setProgressText("0/" + total);
            }
        });
    }

    @Override
    public void onFinish() {
        ThreadUtils.runOnUIThread(() -> {
            if (storyFragment.getActivity() != null
                    && !storyFragment.getActivity().isDestroyed()
                    && !storyFragment.getActivity().isFinishing()) {
                dialog.dismiss();
            }
        });
    }
}
