/*
 * Shows a pie progress view and a text label, both driven from outside through setProgress and
 * setProgressText. The cancel button starts invisible and becomes visible 3000 ms after
 * setUiBeforShow. Clicking it calls the callback's onConfirm but does not dismiss, so the caller
 * decides when to close the dialog.
 */
package com.prilaren.instories.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.prilaren.instories.R;
import com.prilaren.instories.util.ThreadUtils;
import com.prilaren.instories.widget.ProgressView;

public class ProgressPieDialog extends BaseDialog<ProgressPieDialog> {

    private Context context;
    private DialogCallback callback;
    private ProgressView progressView;
    private TextView progressText;
    private TextView cancelButton;

    public ProgressPieDialog(Context context, DialogCallback callback) {
        super(context);
        this.context = context;
        this.callback = callback;

        setCanceledOnTouchOutside(false);
    }

    /**
     * This uses the view found in onCreateView, so it must be called only after the dialog has
     * been created.
     */
    public void setProgress(float progress) {
        progressView.updateProgress(progress);
    }

    /**
     * Like setProgress, this needs the views from onCreateView.
     */
    public void setProgressText(String text) {
        progressText.setText(text);
    }

    @Override
    public View onCreateView() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_save_sd_work_progress, mLlControlHeight, false);
        progressView = rootView.findViewById(R.id.progress_pie_view);
        progressText = rootView.findViewById(R.id.tv_progress);
        cancelButton = rootView.findViewById(R.id.tv_cancel);
        return rootView;
    }

    @Override
    public void setUiBeforShow() {
        cancelButton.setVisibility(View.INVISIBLE);
        // The callback is called without a null check, so this dialog needs a non-null callback if
        // cancel can be clicked.
        cancelButton.setOnClickListener(v -> callback.onConfirm());
        // the cancel button only appears after a delay
        ThreadUtils.postDelayed(() -> cancelButton.setVisibility(View.VISIBLE), 3000);
    }
}
