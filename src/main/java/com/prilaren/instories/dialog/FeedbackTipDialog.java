/*
 * Shows a feedback tip with a follow button and a close icon, reporting to an optional
 * FeedbackListener. Views are bound in onCreateView and their clicks are wired in setUiBeforShow.
 * Both buttons end by dismissing, and the dismiss listener turns every dismissal into onClose. So
 * a follow tap reports onFollow and then onClose, while the close icon reports only onClose.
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

public class FeedbackTipDialog extends BaseDialog<FeedbackTipDialog> {

    private Context context;
    private ImageView closeButton;
    private TextView followButton;

    private FeedbackListener listener;

    public FeedbackTipDialog(Context context, FeedbackListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        // onClose is tied to dismissal rather than to the close icon, so it fires however the
        // dialog goes away, the follow button included.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView() {
        // mLlControlHeight serves only as the layout parent for parameter resolution; attachToRoot
        // is false because the base class takes the returned view.
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_feedback_tip, mLlControlHeight, false);
        followButton = inflate.findViewById(R.id.follow_btn);
        closeButton = inflate.findViewById(R.id.close_btn);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onFollow runs before dismiss is called, so it always comes ahead of the onClose
                // raised by the dismiss listener.
                if (listener != null) {
                    listener.onFollow();
                }
                dismiss();
            }
        });
    }

    public interface FeedbackListener {
        void onFollow();

        void onClose();
    }
}
