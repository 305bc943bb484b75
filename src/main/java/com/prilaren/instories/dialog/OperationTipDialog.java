/*
 * Shows a tip with a save button and a close button. Save calls onSave and then dismisses, while
 * close only dismisses. Every dismissal calls onClose, so saving reports onSave followed by
 * onClose.
 */
package com.prilaren.instories.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.prilaren.instories.R;

public class OperationTipDialog extends BaseDialog<OperationTipDialog> {

    private Context context;
    private OperationTipListener listener;

    private TextView saveButton;
    private ImageView closeButton;

    public OperationTipDialog(Context context, OperationTipListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;

        setOnDismissListener( new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (OperationTipDialog.this.listener != null) {
                    OperationTipDialog.this.listener.onClose();
                }
            }
        });
        // Outside touches do not cancel the tip; the two buttons dismiss it.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_operation_tip, mLlControlHeight, false);
        saveButton = view.findViewById(R.id.save_btn);
        closeButton = view.findViewById(R.id.close_btn);
        return view;
    }

    @Override
    public void setUiBeforShow() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // onSave runs before dismiss, so the host sees the save before the onClose sent by
                // the dismiss listener.
                if (listener != null) {
                    listener.onSave();
                }

                dismiss();
            }
        });
    }


    public interface OperationTipListener {
        void onSave();
        void onClose();
    }
}
