/*
 * Shows a dialog whose content comes from a layout resource, sized and configured by values given
 * at construction. The constructors only store these values; onCreate inflates the layout into
 * contentView, applies outside-touch dismissal and the window size, then installs a key listener
 * that can swallow the back key.
 */
package com.garviria.animatedstory.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.garviria.instories.R;

public class CommonDialog extends Dialog {
    private int resId;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean touchOutHide;
    private boolean blockBackKey;

    /**
     * Null until onCreate runs; subclasses read the inflated layout from here.
     */
    protected View contentView;

    /**
     * Size stays WRAP_CONTENT and both flags stay false.
     */
    public CommonDialog(@NonNull Context context) {
        super(context, R.style.CommonDialog);
    }

    public CommonDialog(Context context, int resId, int width, int height, boolean touchOutHide, boolean blockBackKey) {
        this(context, resId, width, height, touchOutHide, blockBackKey, R.style.CommonDialog);
    }

    public CommonDialog(Context context, int resId, int width, int height, boolean touchOutHide, boolean blockBackKey, int styleId) {
        super(context, styleId);
        this.resId = resId;
        this.width = width;
        this.height = height;
        this.touchOutHide = touchOutHide;
        this.blockBackKey = blockBackKey;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = View.inflate(getContext(), resId, null);
        setContentView(contentView);

        setCanceledOnTouchOutside(touchOutHide);

        Window window = getWindow();

        // Size is set on the window's layout params, since the window, not the content view, fixes
        // the dialog's on-screen size.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.height = height;
        layoutParams.width = width;
        window.setAttributes(layoutParams);

        //屏蔽返回键
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (blockBackKey) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Only the release is consumed, which keeps the dialog's own back
                        // handling, acting on the release, from cancelling it.
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }
}
