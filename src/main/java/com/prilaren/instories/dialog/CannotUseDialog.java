/*
 * Shows a fixed notice with no buttons or callback, which dismisses itself two seconds after
 * setUiBeforShow runs. Touching outside the dialog does not close it.
 */
package com.prilaren.instories.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.prilaren.instories.R;
import com.prilaren.instories.util.ThreadUtils;

public class CannotUseDialog extends BaseDialog<CannotUseDialog> {

    private Context context;
    private TextView hintView;

    public CannotUseDialog(Context context) {
        super(context);
        this.context = context;
        setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_can_not_use_mostory_tip, mLlControlHeight, false);
        return rootView;
    }

    @Override
    public void setUiBeforShow() {
        // Each run of setUiBeforShow posts its own 2000 ms dismiss. Showing the dialog again
        // within that window leaves the earlier post pending as well.
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 2000L);
    }
}
