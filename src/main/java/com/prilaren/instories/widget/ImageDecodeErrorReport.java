/*
 * Runnable that reports a failed image decode: it shows a toast and posts an AxisFlags(true,
 * false) event on the default EventBus for its subscribers.
 */
package com.prilaren.instories.widget;

import com.prilaren.instories.event.AxisFlags;
import com.prilaren.instories.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

class ImageDecodeErrorReport implements Runnable {
    final ImageEditView editView;

    ImageDecodeErrorReport(ImageEditView editView) {
        this.editView = editView;
    }

    public void run() {
        ToastUtils.showToast("Image decode error.");
        EventBus.getDefault().post(new AxisFlags(true, false));
    }
}
