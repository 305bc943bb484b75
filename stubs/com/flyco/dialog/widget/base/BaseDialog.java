// Stand-in for FlycoDialog's base dialog, which the app's dialogs
// extend. A real Dialog: it shows the view that onCreateView returns, centred in a full-window
// layer over a dimmed background (the view is built when the dialog is first created); a tap outside that view dismisses it when the dialog is
// cancelable on touch outside; setUiBeforShow runs each time the dialog is attached to its window.
package com.flyco.dialog.widget.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {

    protected Context mContext;
    /** The full-window layer; tapping it outside the content cancels the dialog when allowed. */
    protected LinearLayout mLlTop;
    /** Parent of the content view; subclasses inflate their layout against it. */
    protected LinearLayout mLlControlHeight;
    protected View mOnCreateView;
    protected boolean isPopupStyle;
    private boolean cancelOnTouchOutside = true;

    public BaseDialog(Context context) {
        this(context, false);
    }

    public BaseDialog(Context context, boolean isPopupStyle) {
        super(context);
        this.mContext = context;
        this.isPopupStyle = isPopupStyle;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mLlTop = new LinearLayout(context);
        mLlTop.setGravity(Gravity.CENTER);
        mLlControlHeight = new LinearLayout(context);
        mLlControlHeight.setOrientation(LinearLayout.VERTICAL);
        mLlTop.addView(mLlControlHeight, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mLlTop.setOnClickListener(v -> {
            if (cancelOnTouchOutside) {
                dismiss();
            }
        });
        mLlControlHeight.setClickable(true);
    }

    /** The dialog's content view, built once when the dialog is created. */
    public abstract View onCreateView();

    /** Fills and wires the content before each show. */
    public abstract void setUiBeforShow();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOnCreateView = onCreateView();
        mLlControlHeight.addView(mOnCreateView);
        setContentView(mLlTop, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (!isPopupStyle) {
                window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        setUiBeforShow();
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        this.cancelOnTouchOutside = cancel;
        super.setCanceledOnTouchOutside(cancel);
    }

    /** The view onCreateView returned; null before the dialog is first created. */
    public View getCreateView() {
        return mOnCreateView;
    }

    /** Closes the dialog at once. */
    public void superDismiss() {
        super.dismiss();
    }
}
