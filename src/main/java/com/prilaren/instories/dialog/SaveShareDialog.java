/*
 * Offers save and share actions plus a close button, and reports to a SaveShareListener. The
 * dismiss listener set in the constructor calls onClose on every dismissal. So save gives
 * onSave(true) then onClose, share gives onShare then onClose, and close gives only onClose.
 * Touch-outside cancelling is left at the base dialog's default, and a dismissal that way also
 * reports onClose.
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

public class SaveShareDialog extends BaseDialog<SaveShareDialog> {

    private Context context;
    private SaveShareListener listener;
    private TextView saveButton;
    private ImageView closeButton;
    private TextView shareButton;

    public SaveShareDialog(Context context, SaveShareListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;

        // This runs after each button's own callback, because each button handler calls dismiss()
        // last.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
    }

    @Override
    public View onCreateView() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_tip, mLlControlHeight, false);
        saveButton = rootView.findViewById(R.id.save_btn);
        shareButton = rootView.findViewById(R.id.share_btn);
        closeButton = rootView.findViewById(R.id.close_btn);
        return rootView;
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
                if (listener != null) {
                    // The save button always passes true. A false value never comes from this
                    // dialog.
                    listener.onSave(true);
                }
                dismiss();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShare();
                }
                dismiss();
            }
        });
    }

    /**
     * onSave and onShare each come only from their own button. onClose follows every dismissal,
     * including those two.
     */
    public interface SaveShareListener {
        void onSave(boolean save);

        void onClose();

        void onShare();
    }
}
