/*
 * Shows a message with an OK button and an optional DialogCallback. One constructor takes no
 * callback and one takes a callback. OK calls onConfirm if a callback is set, then dismisses.
 * onStart applies full-screen window flags before the base start. setUiBeforShow writes the
 * constructor message into the view.
 */
package com.prilaren.instories.dialog;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.prilaren.instories.R;

public class WarningDialog extends BaseDialog<WarningDialog> {

    private Context context;
    private String message;
    /**
     * This stays null with the two-argument constructor, and OK then only dismisses.
     */
    private DialogCallback listener = null;
    private TextView tipView;
    private TextView okButton;

    public WarningDialog(Context context, String message) {
        super(context);
        this.context = context;
        this.message = message;
    }

    public WarningDialog(Context context, String message, DialogCallback callback) {
        super(context);
        this.context = context;
        this.message = message;
        this.listener = callback;
    }


    /**
     * On KITKAT and later, this hides the navigation and status bars with sticky immersive mode. A
     * swipe shows the bars briefly, then they hide again.
     */
    private void setFullScreen() {
        int sdk_int = Build.VERSION.SDK_INT;
        if (sdk_int < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else if (sdk_int >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }


    public void setMessage(String message) {

    }

    @Override
    public View onCreateView() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_warning, mLlControlHeight, false);
        tipView = rootView.findViewById(R.id.tip_text);
        okButton = rootView.findViewById(R.id.ok_btn);
        return rootView;
    }

    @Override
    protected void onStart() {
        // onStart runs each time the dialog is shown, so the flags are reapplied on every showing.
        setFullScreen();
        super.onStart();
    }

    @Override
    public void setUiBeforShow() {

        // The message is set on each showing from the value given at construction.
        tipView.setText(message);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
            }
        });
    }

}
