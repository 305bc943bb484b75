/*
 * Shows a title and a message with one button, and reports to a DialogCallback. The
 * confirmReported flag makes each dismissal report onConfirm once. The button calls onConfirm,
 * sets the flag and dismisses. The dismiss listener skips its own call while the flag is set and
 * then clears it. Any other dismissal finds the flag false and calls onConfirm from the listener.
 */
package com.prilaren.instories.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.prilaren.instories.R;

public class TitleTipDialog extends BaseDialog<TitleTipDialog> {

    private String tipMessage;
    private String titleMessage;
    private Context context;
    private DialogCallback listener;
    private TextView saveButton;
    private TextView titleView;
    private TextView tipView;
    /**
     * This is true only from a button click until the dismiss listener runs. The listener clears
     * it, so a later showing starts false.
     */
    private boolean confirmReported;

    public TitleTipDialog(Context context, String titleMessage, String tipMessage, DialogCallback callback) {
        super(context);
        this.context = context;
        this.tipMessage = tipMessage;
        this.titleMessage = titleMessage;
        this.listener = callback;

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // For a button click, onConfirm has already run and the flag is true, so nothing
                // is called here. Any other dismissal calls onConfirm here once.
                if (!confirmReported && listener != null) {
                    listener.onConfirm();
                }
                confirmReported = false;
            }
        });
        setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_title_tip, mLlControlHeight, false);
        saveButton = rootView.findViewById(R.id.save_btn);
        titleView = rootView.findViewById(R.id.title_text);
        tipView = rootView.findViewById(R.id.tip_text);
        // Both texts are the constructor values. They are written when the view is built, and
        // there is no setter to change them later.
        tipView.setText(tipMessage);
        titleView.setText(titleMessage);
        return rootView;
    }

    @Override
    public void setUiBeforShow() {
        // onConfirm is called here before dismiss, so the dismiss listener does not call it again.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
                confirmReported = true;
                dismiss();
            }
        });
    }

}
