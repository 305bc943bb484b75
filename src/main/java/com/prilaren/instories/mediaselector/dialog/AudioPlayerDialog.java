package com.prilaren.instories.mediaselector.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Bottom dialog of the audio preview, showing the given layout at the given size (-1 fills the
 * width; a height of 0 or less wraps the content).
 */
public class AudioPlayerDialog extends Dialog {

    public AudioPlayerDialog(Context context, int width, int height, int layout, int style) {
        super(context, style);
        setContentView(layout);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = width == -1 ? WindowManager.LayoutParams.MATCH_PARENT : width;
            params.height = height > 0 ? height : WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
        }
    }
}
