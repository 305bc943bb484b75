/*
 * Shows a highlight tip with a follow button and a close icon, reporting to an optional
 * HighlightTipListener. onCreateView binds the views and setUiBeforShow wires the clicks. Both
 * buttons end in dismiss, and the dismiss listener reports onClose on every dismissal. A follow
 * tap therefore gives onFollow followed by onClose, and taps outside the dialog do not close it.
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

public class HighlightTipDialog extends BaseDialog<HighlightTipDialog> {

    private Context context;
    private ImageView closeButton;
    private TextView followButton;
    private TextView tipText;

    private HighlightTipListener listener;

    public HighlightTipDialog(Context context, HighlightTipListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        // Closing is reported from dismissal rather than from the close icon, so any way out of
        // the dialog ends in onClose, the follow button included.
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
        // attachToRoot is false so the base class, not the inflater, attaches the returned view to
        // its container.
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_highlight_tip, mLlControlHeight, false);
        followButton = inflate.findViewById(R.id.follow_btn);
        closeButton = inflate.findViewById(R.id.close_btn);
        tipText = inflate.findViewById(R.id.tip_text);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onFollow is called before dismiss, so the caller sees it ahead of onClose.
                if (listener != null) {
                    listener.onFollow();
                }
                dismiss();
            }
        });
    }

    public interface HighlightTipListener {
        void onFollow();

        void onClose();
    }
}
