/*
 * Shows a download-progress dialog with a Lottie animation and a cancel button. The base dialog
 * calls onCreateView to inflate the layout and bind the views, then setUiBeforShow to start the
 * animation and wire the cancel button. That button dismisses the dialog and reports through the
 * optional callback's onConfirm. Every dismissal stops the animation, and taps outside the dialog
 * do not close it.
 */
package com.prilaren.instories.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.flyco.dialog.widget.base.BaseDialog;
import com.prilaren.instories.R;

public class DownloadingDialog extends BaseDialog<DownloadingDialog> {

    private Context context;
    private TextView tipText;
    private TextView cancelButton;
    private LottieAnimationView loadingView;

    private DialogCallback listener;

    public DownloadingDialog(Context context, DialogCallback listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        setCanceledOnTouchOutside(false);
        // The animation is stopped on every way the dialog can close, not only the cancel button,
        // so it does not keep running after the window is gone.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                loadingView.cancelAnimation();
            }
        });
    }

    @Override
    public View onCreateView() {
        // mLlControlHeight is passed as parent with attachToRoot false, so the layout's root
        // parameters resolve against it while the returned view is handed back to the base class.
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_downloading, mLlControlHeight, false);
        loadingView = inflate.findViewById(R.id.loading_view);
        tipText = inflate.findViewById(R.id.tip);
        cancelButton = inflate.findViewById(R.id.cancel_btn);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        loadingView.playAnimation();
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Cancel reuses the callback's onConfirm. The callback is optional and is skipped
                // when null.
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }
}
