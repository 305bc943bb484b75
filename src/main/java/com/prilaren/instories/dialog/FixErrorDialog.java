/*
 * Shows an error tip with a caller-supplied message and action-button text, reporting to an
 * optional FixErrorListener. The strings are held from construction and applied in setUiBeforShow,
 * after onCreateView has bound the views. The cancelReported flag is shared by the cancel button
 * and the dismiss listener. It keeps the cancel button's tap from being reported twice: the button
 * reports cancel itself, and the listener skips its own report.
 */
package com.prilaren.instories.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.prilaren.instories.R;

public class FixErrorDialog extends BaseDialog<FixErrorDialog> {

    private Context context;
    private TextView tipView;
    private TextView funcButton;
    private TextView cancelButton;

    private String tipText;
    private String funcText;

    private FixErrorListener listener;

    /**
     * Set only by the cancel button and cleared by the dismiss listener after each dismissal, so
     * it never carries over into the next showing.
     */
    private boolean cancelReported;

    public FixErrorDialog(Context context, String tipText, String funcText, FixErrorListener listener) {
        super(context);
        this.context = context;
        this.tipText = tipText;
        this.funcText = funcText;
        this.listener = listener;

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Three cases follow. The cancel button has set the flag, so this skips cancel and
                // the button's own call is the single report. The action button leaves the flag
                // clear, so this reports cancel in addition to that button's onConfirm. Any other
                // dismissal reports just cancel here.
                if (listener != null && !cancelReported) {
                    listener.cancel();
                }
                cancelReported = false;
            }
        });
    }

    @Override
    public View onCreateView() {
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_fix_error, mLlControlHeight, false);
        tipView = inflate.findViewById(R.id.fix_error_tip);
        funcButton = inflate.findViewById(R.id.func_btn);
        cancelButton = inflate.findViewById(R.id.cancel_btn);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        // Texts are applied here rather than in the constructor because the views exist only after
        // onCreateView.
        tipView.setText(tipText);
        funcButton.setText(funcText);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelReported = true;
                dismiss();
                if (listener != null) {
                    listener.cancel();
                }
            }
        });
        funcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    public interface FixErrorListener {
        void onConfirm();

        void cancel();
    }
}
