/*
 * Shows a notice with a confirm button and a feedback button, and reports to a DialogCallback. The
 * confirmReported flag links the confirm button to the dismiss listener. The button calls
 * onConfirm and sets the flag. The listener skips its own call while the flag is set and then
 * clears it, ready for the next showing. The feedback button opens the feedback screen only when
 * the context is an Activity, then dismisses.
 */
package com.prilaren.instories.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.prilaren.feedback.FeedbackManager;
import com.prilaren.instories.R;

/**
 * Notice with a confirm button and a feedback button. Every dismissal, including the one after
 * feedback, reaches onConfirm once: through the dismiss listener, or from the confirm button.
 */
public class DdosTipDialog extends BaseDialog<DdosTipDialog> {

    private Context context;
    private DialogCallback listener;
    private TextView saveButton;
    private TextView tipView;
    private TextView feedbackButton;
    /**
     * This is true only between a confirm click and the dismiss listener that runs next. The
     * listener resets it, so every showing starts with it false.
     */
    private boolean confirmReported;

    public DdosTipDialog(Context context, DialogCallback callback) {
        super(context);
        this.context = context;
        this.listener = callback;

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // For a confirm click, onConfirm runs, the flag is set, and dismiss() brings the
                // listener here with the flag true, so nothing more is called. Any other dismissal
                // finds the flag false and calls onConfirm from here.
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
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_ddos, mLlControlHeight, false);
        saveButton = rootView.findViewById(R.id.save_btn);
        tipView = rootView.findViewById(R.id.tip_text);
        feedbackButton = rootView.findViewById(R.id.tv_feedback);
        return rootView;
    }

    @Override
    public void setUiBeforShow() {
        // Confirm is called here, so the dismiss listener does not call onConfirm again.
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

        // The feedback screen starts before dismiss(). With a context that is not an Activity, no
        // feedback starts, but the dismissal still reports onConfirm through the listener.
        feedbackButton.setOnClickListener(v -> {
            if (context instanceof Activity) {
                FeedbackManager.getInstance().startFeedback((Activity) context);
            }
            dismiss();
        });
    }

}
