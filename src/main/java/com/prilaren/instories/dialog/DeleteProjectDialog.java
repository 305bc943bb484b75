/*
 * Shows a confirmation dialog with a caller-supplied message and delete and cancel buttons, on top
 * of the flyco BaseDialog. onCreateView inflates the layout, keeps the buttons and fills in the
 * text. setUiBeforShow then wires the buttons, so it depends on onCreateView having run first.
 * Each button notifies the optional callback and closes the dialog.
 */
package com.prilaren.instories.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.prilaren.instories.R;

/**
 * Confirmation before projects are deleted: the message names how many. Delete reports onDelete,
 * cancel reports onCancel; both close the dialog.
 */
public class DeleteProjectDialog extends BaseDialog<DeleteProjectDialog> {

    /**
     * Both methods run on the click thread, before the dialog is dismissed.
     */
    public interface DeleteCallback {
        void onCancel();

        void onDelete();
    }

    private Context context;
    private String message;
    private DeleteCallback callback;
    private TextView deleteButton;
    private TextView cancelButton;
    private TextView tipView;

    /**
     * Touches outside are ignored, so the dialog closes only through one of its two buttons.
     */
    public DeleteProjectDialog(Context context, String message) {
        super(context);
        this.context = context;
        this.message = message;
        setCanceledOnTouchOutside(false);
    }

    /**
     * Optional. Without a callback, the buttons still close the dialog.
     */
    public void setCallback(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView() {
        // Passes the base container as the parent so layout params resolve, but false leaves
        // attaching to the code that receives the returned view.
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_delete_project_tip, mLlControlHeight, false);
        deleteButton = rootView.findViewById(R.id.delete_btn);
        cancelButton = rootView.findViewById(R.id.cancel_btn);
        tipView = rootView.findViewById(R.id.tip_text);
        // A null message shows an empty text.
        tipView.setText(message);
        return rootView;
    }

    @Override
    public void setUiBeforShow() {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check allows showing the dialog before setCallback, or without it.
                if (callback != null) {
                    callback.onDelete();
                }
                // Called after the callback, so the callback runs while the dialog is still
                // showing.
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onCancel();
                }
                dismiss();
            }
        });
    }
}
