package com.prilaren.feedback.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches a window's root view and tells when the soft keyboard opens (with its height) or
 * closes, from how much of the root the visible frame leaves uncovered.
 */
public class KeyboardObserver {

    public interface KeyboardListener {
        void onKeyboardOpened(int keyboardHeight);

        void onKeyboardClosed();
    }

    private boolean opened;

    public KeyboardObserver(final View rootView, final KeyboardListener listener) {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                rootView.getWindowVisibleDisplayFrame(visible);
                int covered = rootView.getRootView().getHeight() - visible.bottom;
                // More than a fifth of the screen covered counts as a keyboard, not a bar.
                boolean nowOpened = covered > rootView.getRootView().getHeight() / 5;
                if (nowOpened && !opened) {
                    opened = true;
                    listener.onKeyboardOpened(covered);
                } else if (!nowOpened && opened) {
                    opened = false;
                    listener.onKeyboardClosed();
                }
            }
        });
    }
}
