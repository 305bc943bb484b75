/*
 * Asks the user to rate the app to unlock a named template group. The group name is formatted into
 * the tip text, and rate clicks are logged to analytics with it. onCreateView builds the view and
 * keeps the buttons. setUiBeforShow wires them, so it must run after onCreateView. Either button
 * tells the listener and closes; touches outside do nothing.
 */
package com.prilaren.instories.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.prilaren.instories.R;
import com.prilaren.instories.manager.Analytics;

/**
 * Offers to unlock a template group by rating the app. The rate button reports onConfirm (the
 * screen then opens the store page) and closes; the close button reports onClose and closes.
 */
public class RateTipDialog extends BaseDialog<RateTipDialog> {

    /**
     * onConfirm follows a rate click; onClose follows a click on the close image.
     */
    public interface RateTipListener {
        void onConfirm();

        void onClose();
    }

    private Context context;
    private String groupName;
    private RateTipListener listener;
    private TextView rateButton;
    private ImageView closeButton;
    private TextView tipView;

    /**
     * The listener may be null; the buttons then only close the dialog.
     */
    public RateTipDialog(Context context, String groupName, RateTipListener listener) {
        super(context);
        this.context = context;
        this.groupName = groupName;
        this.listener = listener;
        setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_rate_tip, mLlControlHeight, false);
        rateButton = rootView.findViewById(R.id.btn_rate_now);
        closeButton = rootView.findViewById(R.id.close_btn);
        tipView = rootView.findViewById(R.id.tip_text);
        // The group name fills the string resource's format argument, so the resource must take
        // one string placeholder.
        tipView.setText(context.getString(R.string.store_rate_unlock_tip, groupName));
        return rootView;
    }

    @Override
    public void setUiBeforShow() {
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged before the listener runs, even when no listener is set.
                Analytics.logEventWithParam("好评解锁_弹窗_去好评", groupName);
                if (listener != null) {
                    listener.onConfirm();
                }
                // Dismisses after the listener, so onConfirm runs while the dialog is still up.
                dismiss();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is not logged, unlike rating.
                if (listener != null) {
                    listener.onClose();
                }
                dismiss();
            }
        });
    }
}
