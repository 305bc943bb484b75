package com.prilaren.instories.widget;

import com.prilaren.instories.event.AxisFlags;
import com.prilaren.instories.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Reports an image decode failure with a toast and posts AxisFlags(true, false).
 */
class ImageEditView$1 implements Runnable {
    final ImageEditView this$0;

    ImageEditView$1(ImageEditView this$0) {
        this.this$0 = this$0;
    }

    public void run() {
        ToastUtils.showToast("Image decode error.");
        EventBus.getDefault().post(new AxisFlags(true, false));
    }
}
