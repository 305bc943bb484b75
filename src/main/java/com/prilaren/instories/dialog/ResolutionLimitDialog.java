/*
 * Reports a video's width and height in a one-button dialog. The size is stored by the constructor
 * and formatted into the tip when onCreateView builds the view. setUiBeforShow, which relies on
 * okButton from onCreateView, wires OK to notify the optional callback and close. Touches outside
 * do not close it.
 */
package com.prilaren.instories.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.prilaren.instories.R;

/**
 * Tells that a video is larger than the 1920 px the editor takes, with the video's own size. OK
 * reports onConfirm and closes.
 */
public class ResolutionLimitDialog extends BaseDialog<ResolutionLimitDialog> {

    private Context context;
    private int videoWidth;
    private int videoHeight;
    /**
     * Only its onConfirm method is used here.
     */
    private DialogCallback callback;
    private TextView okButton;
    private TextView tipView;

    /**
     * The size is kept as given and only shown in the text; nothing here checks it.
     */
    public ResolutionLimitDialog(Context context, int videoWidth, int videoHeight, DialogCallback callback) {
        super(context);
        this.context = context;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.callback = callback;
        setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_resolution_limit, mLlControlHeight, false);
        okButton = rootView.findViewById(R.id.save_btn);
        tipView = rootView.findViewById(R.id.tip_text);
        // Width then height fill the resource's two integer placeholders in that order, so a
        // resource with different argument types would throw at format time.
        tipView.setText(context.getString(R.string.store_resolution_limit_tip, videoWidth, videoHeight));
        return rootView;
    }

    @Override
    public void setUiBeforShow() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null callback is allowed; OK then only closes.
                if (callback != null) {
                    callback.onConfirm();
                }
                // Closes after notifying, so onConfirm runs before dismissal.
                dismiss();
            }
        });
    }
}
