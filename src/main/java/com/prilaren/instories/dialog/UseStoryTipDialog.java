/*
 * Shows a one-button notice that reports onConfirm to a DialogCallback once per showing. The
 * confirmed flag is reset in setUiBeforShow. The button calls onConfirm, sets the flag and
 * dismisses. The dismiss listener calls onConfirm only when the flag is still false. The flag
 * stays true after that dismissal until the next setUiBeforShow clears it.
 */
package com.prilaren.instories.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.prilaren.instories.R;

public class UseStoryTipDialog extends BaseDialog<UseStoryTipDialog> {

    private Context context;
    private DialogCallback listener;
    private TextView saveButton;
    private TextView tipView;
    /**
     * This is false from each setUiBeforShow until the button is pressed. The dismiss listener
     * does not reset it.
     */
    private boolean confirmed;

    public UseStoryTipDialog(Context context, DialogCallback callback) {
        super(context);
        this.context = context;
        this.listener = callback;

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // For a button click the flag is already true, so nothing is called. Any other
                // dismissal of a showing finds it false and reports onConfirm here.
                if (listener != null && !confirmed) {
                    listener.onConfirm();
                }
            }
        });
        setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_use_mostory_tip, mLlControlHeight, false);
        saveButton = rootView.findViewById(R.id.save_btn);
        return rootView;
    }

    @Override
    public void setUiBeforShow() {
        // onConfirm runs here; the dismiss listener that follows does not run it again.
        confirmed = false;
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
                confirmed = true;
                dismiss();
            }
        });
    }

}
