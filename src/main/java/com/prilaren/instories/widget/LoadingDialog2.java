/*
 * Full-screen dialog with the same loading layout as LoadingDialog, but without the tap-to-dismiss
 * listener on its root view.
 */
package com.prilaren.instories.widget;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;

import com.prilaren.instories.R;

public class LoadingDialog2 extends Dialog {


    public LoadingDialog2(@NonNull Context context) {
        super(context, R.style.Dialog_Fullscreen);
        setContentView(R.layout.dialog_loading);
    }
}
