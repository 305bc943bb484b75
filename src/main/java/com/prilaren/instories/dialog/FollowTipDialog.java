/*
 * Shows a tip inviting the user to follow, with a follow button and a close icon, and logs
 * analytics events on setup and on a follow tap. Views are bound in onCreateView; setUiBeforShow
 * sends the pop-up events, sets the tip text and wires both buttons. Every dismissal reports
 * onClose through the dismiss listener, so a follow tap yields onFollow2 and then onClose. Extra
 * events are sent when the current locale's language is Indonesian.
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
import com.prilaren.instories.util.LocaleUtils;

import java.util.Locale;

public class FollowTipDialog extends BaseDialog<FollowTipDialog> {

    private Context context;
    private ImageView closeButton;
    private TextView followButton;
    private TextView tipText;

    private boolean highlight;
    private FollowTipListener listener;

    public FollowTipDialog(Context context, boolean highlight, FollowTipListener listener) {
        super(context);
        this.context = context;
        this.highlight = highlight;
        this.listener = listener;
        // onClose comes from dismissal, so it follows the close icon, the follow button and any
        // other way out alike.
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
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_follow_tip, mLlControlHeight, false);
        followButton = inflate.findViewById(R.id.follow_btn);
        closeButton = inflate.findViewById(R.id.close_btn);
        tipText = inflate.findViewById(R.id.tip_text);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        // The language is compared against a Locale built from the code id rather than against a
        // raw string. Both sides then go through the same Locale normalization of language codes,
        // so they still match where the platform reports a legacy code.
        String languageCheck = LocaleUtils.getCurrentLocale(context).getLanguage();
        final Locale locale = new Locale("id");
        if (languageCheck.equalsIgnoreCase(locale.getLanguage())) {
            Analytics.sendEvent("印尼引导关注ins弹窗_弹出");
        }
        // This general pop-up event is sent on every setup; the event above is added only for the
        // matching language.
        Analytics.sendEvent("引导关注ins弹窗_弹出");
        if (highlight) {
            tipText.setText(R.string.follow_tip3);
        } else {
            tipText.setText(R.string.follow_tip3);
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click analytics and onFollow2 run only when a listener exists, but the
                // dialog is dismissed either way.
                if (listener != null) {
                    Analytics.sendEvent("引导关注ins弹窗_点击");
                    Analytics.sendEvent("引导关注ins弹窗_总弹出");
                    String languageCheck = LocaleUtils.getCurrentLocale(context).getLanguage();
                    final Locale locale = new Locale("id");
                    // The same language test as at setup adds the locale-specific pair of events
                    // to the two general ones.
                    if (languageCheck.equalsIgnoreCase(locale.getLanguage())) {
                        Analytics.sendEvent("印尼引导关注ins弹窗_点击");
                        Analytics.sendEvent("印尼引导关注ins弹窗_总弹出");
                    }
                    listener.onFollow2();
                }
                dismiss();
            }
        });
    }

    public interface FollowTipListener {
        void onFollow2();

        void onClose();
    }
}
