/*
 * Shows a first-save tip with a guide button and a close icon, each reporting through onConfirm to
 * its own optional DialogCallback. Views are bound in onCreateView and wired in setUiBeforShow. No
 * dismiss listener is set here, so only the two buttons reach the callbacks. Taps outside the
 * dialog do not close it.
 */
package com.prilaren.instories.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.flyco.dialog.widget.base.BaseDialog;
import com.prilaren.instories.R;

public class FirstSaveTipDialog extends BaseDialog<FirstSaveTipDialog> {

    private Context context;

    private ImageView closeButton;
    private LinearLayout guideButton;

    private DialogCallback closeListener;
    private DialogCallback guideListener;

    /**
     * Mind the argument order: the guide callback comes before the close callback.
     */
    public FirstSaveTipDialog(Context context,DialogCallback guideListener, DialogCallback closeListener) {
        super(context);
        this.context = context;

        this.closeListener = closeListener;
        this.guideListener = guideListener;
        setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView() {
        // attachToRoot is false so mLlControlHeight only shapes the root's layout parameters; the
        // base class attaches the returned view.
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_highlight_first_save_tip, mLlControlHeight, false);
        guideButton = inflate.findViewById(R.id.guide_btn);
        closeButton = inflate.findViewById(R.id.close_btn);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close dismisses first and then reports, while the guide button below reports
                // first and then dismisses.
                dismiss();
                if (closeListener != null) {
                    closeListener.onConfirm();
                }
            }
        });

        guideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (guideListener != null) {
                    guideListener.onConfirm();
                }
                dismiss();
            }
        });
    }
}
