/*
 * Full-screen dialog that shows the loading layout and closes when the user taps anywhere on its
 * root view.
 */
package com.prilaren.instories.widget;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;

import com.prilaren.instories.R;

/**
 * 显示加载动画的dialog
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(@NonNull Context context) {
        super(context, R.style.Dialog_Fullscreen);
        setContentView(R.layout.dialog_loading);
        //点击屏幕消失
        findViewById(R.id.ll_root).setOnClickListener(v -> {
            dismiss();
        });
    }
}
