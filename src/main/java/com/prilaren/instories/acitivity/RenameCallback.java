/*
 * Applies or dismisses the rename box opened from the etc menu, renaming the palette that menu was
 * opened for. The rename runs on a background thread, and the box is removed on the main thread
 * afterwards.
 */
package com.prilaren.instories.acitivity;

import com.prilaren.instories.configmodel.ColorCapture;
import com.prilaren.instories.manager.ColorCaptureManager;
import com.prilaren.instories.util.ThreadUtils;
import com.prilaren.instories.widget.common.InputTextView;

class RenameCallback implements InputTextView.Callback {
    final EtcCallback etcCallback;

    RenameCallback(EtcCallback etcCallback) {
        this.etcCallback = etcCallback;
    }

    @Override
    public void onClose() {
        etcCallback.paletteCallback.activity.removeRenameView();
    }

    @Override
    public void onConfirm(String name) {
        ColorCapture capture = etcCallback.capture;
        ThreadUtils.runBackground(() -> {
            // The name is passed on exactly as typed; any checking is left to renameCapture.
            ColorCaptureManager.getInstance().renameCapture(capture, name);
            ThreadUtils.runOnMain(this::onClose);
        });
    }
}
