/*
 * Shows a percentage label and bar for a save in progress, with a cancel button. setUiBeforShow
 * resets both to 0 on each showing. setProgress writes the label and the bar together, and
 * resetAndDismiss zeroes them and closes. Cancel calls onConfirm but does not dismiss, so the
 * caller closes the dialog, for example through resetAndDismiss.
 */
package com.prilaren.instories.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.prilaren.instories.R;

public class SavingProgressDialog extends BaseDialog<SavingProgressDialog> {

    private Context context;
    private DialogCallback callback;
    private TextView progressText;
    private ProgressBar progressBar;
    private TextView cancelButton;

    public SavingProgressDialog(Context context, DialogCallback callback) {
        super(context);
        this.context = context;
        this.callback = callback;
    }

    /**
     * The progress is zeroed before dismissing, so the views read 0% if they are seen again before
     * the next setUiBeforShow.
     */
    public void resetAndDismiss() {
        setProgress(0);
        dismiss();
    }

    /**
     * This needs the views from onCreateView. For example, 42 gives the label "42%" and the bar
     * 42. The value is not clamped here: 150 shows "150%", while ProgressBar keeps its own value
     * within its range.
     */
    public void setProgress(int progress) {
        progressText.setText(progress + "%");
        progressBar.setProgress(progress);
    }

    @Override
    public View onCreateView() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_saving, mLlControlHeight, false);
        progressText = rootView.findViewById(R.id.progress_text);
        progressBar = rootView.findViewById(R.id.saving_progress_bar);
        cancelButton = rootView.findViewById(R.id.cancel_btn);
        return rootView;
    }

    @Override
    public void setUiBeforShow() {

        // These are reset on every showing, so a reused dialog starts at 0% whatever it showed
        // last.
        progressText.setText("0%");
        progressBar.setProgress(0);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
    }

}
