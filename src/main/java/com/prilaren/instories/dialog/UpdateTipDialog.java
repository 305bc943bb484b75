/*
 * Offers an update button and a close button, and reports to an UpdateTipListener. The dismiss
 * listener calls onClose on every dismissal. Update gives onUpdate then onClose, and close gives
 * only onClose. Touching outside does not dismiss the dialog.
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

public class UpdateTipDialog extends BaseDialog<UpdateTipDialog> {

    private Context context;
    private UpdateTipListener listener;
    private TextView updateButton;
    private ImageView closeButton;

    public UpdateTipDialog(Context context, UpdateTipListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(listener != null){
                    listener.onClose();
                }
            }
        });
        setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_update_mostory_tip, mLlControlHeight, false);
        updateButton = rootView.findViewById(R.id.update_btn);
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


        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onUpdate runs before dismiss(), so the listener's onClose always comes second.
                if(listener != null){
                    listener.onUpdate();
                }
                dismiss();
            }
        });
    }

    /**
     * onUpdate comes only from the update button. onClose follows every dismissal, including the
     * one after onUpdate.
     */
    public interface UpdateTipListener{
        void onUpdate();
        void onClose();
    }
}
