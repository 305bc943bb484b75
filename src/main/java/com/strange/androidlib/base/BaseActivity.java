package com.strange.androidlib.base;

import androidx.appcompat.app.AppCompatActivity;

import app.util.ThreadUtil;
import butterknife.Unbinder;

/**
 * Base of the animated-story screens (photo filter, save, timeline). Keeps the ButterKnife
 * binding the screen makes (unbinder) and clears it when the screen is destroyed.
 */
public class BaseActivity extends AppCompatActivity {
    protected Unbinder unbinder;

    /**
     * Runs work off the main thread, then then on the main thread.
     */
    protected void runAsync(Runnable work, Runnable then) {
        ThreadUtil.runInBackground(() -> {
            work.run();
            ThreadUtil.runOnMainThread(then);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}
