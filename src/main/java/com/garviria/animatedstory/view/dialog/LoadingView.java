/*
 * Shows a wrap-content loading dialog from the dialog_loading_view layout that outside taps cannot
 * dismiss and the back key cannot cancel.
 */
package com.garviria.animatedstory.view.dialog;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.garviria.instories.R;

public class LoadingView extends CommonDialog {

    public LoadingView(@NonNull Context context) {
        super(context, R.layout.dialog_loading_view
                , ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                , false, true);
    }
}
