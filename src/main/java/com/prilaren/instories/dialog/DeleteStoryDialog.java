/*
 * Asks the user to confirm a deletion, showing a caller-supplied message. The delete button calls
 * onConfirm and then dismisses. The cancel button only dismisses. No dismiss listener is set, so
 * any other way of closing reports nothing to the callback.
 */
package com.prilaren.instories.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.prilaren.instories.R;

public class DeleteStoryDialog extends BaseDialog<DeleteStoryDialog> {

    /**
     * The message is set at construction and written into the view when it is built. There is no
     * setter, so a different message needs a new dialog.
     */
    private String message;
    private Context context;
    private DialogCallback listener;
    private TextView deleteButton;
    private TextView cancelButton;
    private TextView tipView;

    public DeleteStoryDialog(Context context, String message, DialogCallback callback) {
        super(context);
        this.context = context;
        this.message = message;
        this.listener = callback;

        setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_delete_story_tip, mLlControlHeight, false);
        deleteButton = rootView.findViewById(R.id.delete_btn);
        cancelButton = rootView.findViewById(R.id.cancel_btn);
        tipView = rootView.findViewById(R.id.tip_text);
        tipView.setText(message);
        return rootView;
    }

    @Override
    public void setUiBeforShow() {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
            }
        });

        // Cancel reports nothing to the callback. Callers learn about a cancel only by not
        // receiving onConfirm.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
