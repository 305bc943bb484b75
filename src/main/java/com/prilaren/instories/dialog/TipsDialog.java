/*
 * Shows a title and a message with an OK button that only dismisses. The layout is inflated in the
 * constructor rather than in onCreateView, so callers can fill the title and text through the
 * getters before showing. onCreateView then returns that view as it is.
 */
package com.prilaren.instories.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.prilaren.instories.R;

public class TipsDialog extends BaseDialog<TipsDialog> {

    private View rootView;
    private TextView titleView;
    private TextView tipsView;
    private TextView okButton;

    /**
     * This returns the view created in the constructor, so it can be used immediately after
     * construction.
     */
    public TextView getTipsView() {
        return tipsView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TipsDialog(Context context) {
        super(context);

        // The layout is inflated here so the getters have views to return before the dialog is
        // created.
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_tips, mLlControlHeight, false);
        titleView = rootView.findViewById(R.id.tv_title);
        tipsView = rootView.findViewById(R.id.tv_tips);
        okButton = rootView.findViewById(R.id.tv_ok);
    }

    @Override
    public View onCreateView() {
        return rootView;
    }

    @Override
    public void setUiBeforShow() {

        // OK reports nothing. This dialog takes no callback.
        okButton.setOnClickListener(v -> dismiss());
    }

}
