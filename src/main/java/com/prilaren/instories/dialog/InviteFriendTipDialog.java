/*
 * Shows an invite-friends tip with a learn-more button and a close icon. It logs analytics and
 * records in DataManager that the invite dialog was shown. setUiBeforShow does the logging and
 * recording, then wires the buttons that onCreateView has bound. Every dismissal reports onClose
 * to the optional listener, so a learn-more tap yields onInviteFriend and then onClose.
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
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.manager.DataManager;

public class InviteFriendTipDialog extends BaseDialog<InviteFriendTipDialog> {

    private Context context;
    private ImageView closeButton;
    private TextView learnMoreButton;

    private InviteFriendListener listener;

    public InviteFriendTipDialog(Context context, InviteFriendListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        // onClose is raised for every dismissal, so the caller hears about it after learn more as
        // well as after the close icon.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView() {
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_invite_friend_tip, mLlControlHeight, false);
        learnMoreButton = inflate.findViewById(R.id.learn_more_btn);
        closeButton = inflate.findViewById(R.id.close_btn);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        Analytics.sendEvent("邀请活动_页面操作_邀请弹窗弹出");
        // The shown mark is set during setup, before any tap, so it is recorded even if the user
        // closes the dialog straight away.
        DataManager.getInstance().setInviteDialogShown();
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        learnMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The invite analytics event is sent only when a listener exists, alongside
                // onInviteFriend; the dialog is dismissed either way.
                if (listener != null) {
                    Analytics.sendEvent("邀请活动_页面操作_邀请弹窗邀请朋友");
                    listener.onInviteFriend();
                }
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
    }

    public interface InviteFriendListener {
        void onInviteFriend();

        void onClose();
    }
}
