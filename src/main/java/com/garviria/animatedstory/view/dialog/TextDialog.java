/*
 * Shows a dialog with one line of text fixed at construction; the text is set as onCreateView
 * inflates the layout. The back key is swallowed while the dialog shows, but a tap outside
 * dismisses it.
 */
package com.garviria.animatedstory.view.dialog;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garviria.instories.R;
import com.flyco.dialog.widget.base.BaseDialog;

public class TextDialog extends BaseDialog<SaveDialog> {

    private TextView textView;
    private String title;

    public TextDialog(Context context, String title) {
        super(context);
        this.title = title;
    }

    @Override
    public View onCreateView() {
        View layoutView = View.inflate(getContext(), R.layout.pop_text, null);
        textView = layoutView.findViewById(R.id.text_view);
        textView.setText(title);
        return layoutView;
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && isShowing()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setUiBeforShow() {
        // Outside taps close it, which is the user's way out since back is blocked.
        this.setCanceledOnTouchOutside(true);
        // swallow taps on the content so they do not reach the dialog behind
        getCreateView().setOnClickListener(v -> {

        });
    }
}
