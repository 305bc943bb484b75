/*
 * Shows a tip with a follow button and a close button, and reports the user's choice to a
 * BuyLimitListener. The constructor sets a dismiss listener, so every dismissal ends in onClose,
 * whichever way it happens. The follow button calls onFollow and then dismisses, so the listener
 * gets onFollow followed by onClose. Building the view also records in DataManager that this popup
 * has been shown.
 */
package com.prilaren.instories.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.prilaren.instories.R;
import com.prilaren.instories.manager.DataManager;

public class BuyLimitFreeDialog extends BaseDialog<BuyLimitFreeDialog> {

    private Context context;
    private BuyLimitListener listener;
    private TextView followButton;
    private ImageView closeButton;

    public BuyLimitFreeDialog(Context context, BuyLimitListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        // Touching outside the dialog does not dismiss it, so onClose comes from the buttons or
        // from a dismiss call made elsewhere.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_buy_limit_free_tip, mLlControlHeight, false);
        followButton = rootView.findViewById(R.id.follow_btn);
        closeButton = rootView.findViewById(R.id.close_btn);

        // The flag is set while the view is built, before any button is pressed. It is recorded
        // even if the user only closes the dialog.
        DataManager.getInstance().setLimitFreeBuyPop(true);

        return rootView;
    }

    @Override
    public void setUiBeforShow() {

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // onFollow runs before dismiss(), so a listener that reacts to both sees the follow choice
        // first and the close second.
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFollow();
                }
                dismiss();
            }
        });
    }

    /**
     * onFollow comes only from the follow button. onClose comes from every dismissal, including
     * the one that follows onFollow.
     */
    public interface BuyLimitListener {
        void onFollow();

        void onClose();
    }
}
