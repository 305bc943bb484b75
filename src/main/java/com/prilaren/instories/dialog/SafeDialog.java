/*
 * Wraps Dialog.show and Dialog.dismiss so that each does nothing when the dialog is already in the
 * requested state. Each also does nothing when the context is an Activity that is finishing or
 * destroyed. Exceptions from either call are caught and printed instead of reaching the caller.
 */
package com.prilaren.instories.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import androidx.annotation.StyleRes;

public class SafeDialog extends Dialog {

    /**
     * This is kept so show and dismiss can check the Activity's state. A context that is not an
     * Activity skips that check.
     */
    private Context context;

    public SafeDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    public void dismiss() {
        try {
            // Dismissing a dialog that is not showing returns at once, so repeated dismiss calls
            // have no effect.
            if (!this.isShowing()) return;
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                // When the Activity is finishing or destroyed, dismiss is skipped and the dialog
                // is left as it is.
                if (activity.isDestroyed() || activity.isFinishing()) {
                    return;
                }
            }
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        try {
            // Showing a dialog that is already showing returns, so a second show does not reach
            // the base class.
            if (this.isShowing()) return;
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity.isDestroyed() || activity.isFinishing()) {
                    return;
                }
            }
            super.show();
        } catch (Exception e) {
            String msg = "show: " + e.getMessage();

            e.printStackTrace();
        }
    }
}
