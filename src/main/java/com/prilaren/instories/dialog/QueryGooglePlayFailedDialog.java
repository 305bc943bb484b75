/*
 * Shows a notice that a Google Play query failed, with a single OK button. When a listener is set,
 * it hears onConfirm once per dismissal, whether the user taps OK or the dialog is dismissed
 * another way.
 */
package com.prilaren.instories.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.prilaren.instories.R;

public class QueryGooglePlayFailedDialog extends BaseDialog<QueryGooglePlayFailedDialog> {

    private Context context;
    private DialogCallback listener;

    private TextView okButton;

    /**
     * Set by the OK handler just before dismissing and cleared by the dismiss listener, so it only
     * spans one dismissal.
     */
    private boolean confirmReported;

    public QueryGooglePlayFailedDialog(Context context, DialogCallback listener) {
        super(context);
        this.context = context;
        this.listener = listener;

        setOnDismissListener( new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every dismissal. Reports onConfirm unless the click handler already did.
                if (!confirmReported && QueryGooglePlayFailedDialog.this.listener != null) {
                    QueryGooglePlayFailedDialog.this.listener.onConfirm();
                }
                // Cleared so that the next showing of the same dialog reports again.
                confirmReported = false;
            }
        });
        // Outside touches are ignored, so a stray tap does not dismiss the notice.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_query_google_play_failed_tip, mLlControlHeight, false);
        okButton = view.findViewById(R.id.ok_btn);
        return view;
    }

    @Override
    public void setUiBeforShow() {

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reports before dismissing, so the dismiss listener does not report again.
                if (listener != null) {
                    listener.onConfirm();
                }

                confirmReported = true;
                dismiss();
            }
        });
    }
}
