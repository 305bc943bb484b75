/*
 * Detects the soft keyboard opening and closing by listening to layout passes on the activity's
 * content view and comparing the visible window frame with the root view height, reporting each
 * change to a KeyboardListener2. attach and observe both register at construction; detach removes
 * only the layout listener, leaving the click listener that hides the keyboard when the content
 * view is tapped.
 */
package com.prilaren.instories.util;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;

public class SoftKeyboardWatcher {

    private View contentView;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private KeyboardListener2 callback;
    private int lastVisibleHeight;

    private SoftKeyboardWatcher(Activity activity, KeyboardListener2 callback) {
        this.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                dispatchKeyboardState();
            }
        };
        this.callback = callback;
        // Requires the content frame to have a child; the watcher tracks its first child.
        contentView = ((FrameLayout) activity.findViewById(Window.ID_ANDROID_CONTENT)).getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodUtils.hideActivityKeyboard(activity);
            }
        });

    }

    private int getVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }

    /**
     * Reports only when the visible height changed, and since lastVisibleHeight starts at 0 the
     * first layout always reports. The keyboard counts as shown when more than a quarter of the
     * root height is covered: root 2000 with visible 1200 hides 800 > 500 and reports 1200, true;
     * visible 1950 hides 50 and reports 2000, false.
     */
    private void dispatchKeyboardState() {
        int visibleHeight = getVisibleHeight();
        if (visibleHeight != lastVisibleHeight) {
            int rootViewHeight = contentView.getRootView().getHeight();
            int keyboardHeight = rootViewHeight - visibleHeight;
            boolean isVisible = keyboardHeight > rootViewHeight / 4;
            if (isVisible) {
                callback.onKeyboardChanged(rootViewHeight - keyboardHeight, true, contentView);
            } else {
                callback.onKeyboardChanged(rootViewHeight, false, contentView);
            }
            lastVisibleHeight = visibleHeight;
        }
    }

    public static SoftKeyboardWatcher attach(Activity activity, KeyboardListener2 callback) {
        return new SoftKeyboardWatcher(activity, callback);
    }

    public static SoftKeyboardWatcher observe(Activity activity, KeyboardListener2 callback) {
        return attach(activity, callback);
    }

    public void detach() {
        if (contentView == null) return;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            contentView.getViewTreeObserver().removeGlobalOnLayoutListener(
                    layoutListener);

        } else {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    public interface KeyboardListener2 {
        void onKeyboardChanged(int height, boolean visible, View contentView);
    }

}
