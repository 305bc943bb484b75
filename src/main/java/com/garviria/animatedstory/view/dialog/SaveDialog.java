/*
 * Shows an export progress dialog with a bar, a percentage label and a cancel button. onCreateView
 * inflates the layout and keeps its widgets, setUiBeforShow wires the button, and setProgress
 * updates the bar and label, so setProgress needs onCreateView to have run first.
 */
package com.garviria.animatedstory.view.dialog;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garviria.instories.R;
import com.flyco.dialog.widget.base.BaseDialog;
import com.prilaren.instories.MyApplication;

public class SaveDialog extends BaseDialog<SaveDialog> {

    private ProgressBar mPbExport;
    private TextView tvProgress;
    private TextView btnCancel;
    /**
     * Null when built with the isDark constructor; the cancel handler checks for that.
     */
    private View.OnClickListener clickListener;

    public SaveDialog(Context context, View.OnClickListener clickListener) {
        super(context);
        this.clickListener = clickListener;
    }

    public SaveDialog(Context context, boolean isDark) {
        super(context, isDark);
    }

    @Override
    public View onCreateView() {
        View layoutView = View.inflate(MyApplication.appContext, R.layout.pop_export_progress, null);

        mPbExport = (ProgressBar) layoutView.findViewById(R.id.pb_export);
        tvProgress = (TextView) layoutView.findViewById(R.id.tv_progress);
        btnCancel = (TextView) layoutView.findViewById(R.id.btn_cancel);

        return layoutView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed while showing; with outside touch also off, the cancel button is the
        // user's way to close it.
        if (keyCode == KeyEvent.KEYCODE_BACK && isShowing()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 设置进度条进度
     *
     * @param progress 进度
     */
    public void setProgress(int progress) {
        mPbExport.setProgress(progress);
        // For 42, the bar shows 42 and the label shows 42%.
        tvProgress.setText(progress + "%");
    }

    @Override
    public void setUiBeforShow() {
        this.setCanceledOnTouchOutside(false);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before forwarding, and the listener receives the cancel button as its
                // view.
                dismiss();
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }
}
