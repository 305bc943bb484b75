/*
 * Shows a missing-permission notice with two buttons. The settings button dismisses the dialog and
 * then calls onConfirm, while cancel only dismisses and reports nothing to the listener.
 */
package com.prilaren.instories.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.prilaren.instories.R;

public class NoPermissionDialog extends BaseDialog<NoPermissionDialog> {

    private Context context;
    private DialogCallback listener;

    TextView tipText;
    TextView settingButton;
    TextView cancelButton;

    public NoPermissionDialog(Context context, DialogCallback listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public View onCreateView() {
        // Inflates with BaseDialog's mContext, while the tip text below reads its string through
        // the context passed to the constructor.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_no_permission_tip, mLlControlHeight, false);

        tipText = view.findViewById(R.id.tip);
        settingButton = view.findViewById(R.id.select_setting);
        cancelButton = view.findViewById(R.id.select_cancel);
        return view;
    }

    @Override
    public void setUiBeforShow() {
        // The tip text is set in code from R.string.no_permission each time the dialog is
        // prepared.
        tipText.setText(context.getResources().getText(R.string.no_permission));
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying, so the listener runs while the dialog is already
                // closing.
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
