/*
 * Asks a yes/no question about continuing an edit and forwards the answer to optional click
 * listeners supplied by the caller. The setters return the dialog so they can be chained before
 * show. Each button closes the dialog before invoking its listener with the clicked view.
 */
package app.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.garviria.instories.R;
import com.prilaren.instories.MyApplication;

import app.util.AppUtils;

public class ContinueEditDialog extends com.flyco.dialog.widget.base.BaseDialog<ContinueEditDialog> {
    private Activity activity;
    private View.OnClickListener noListener;
    private TextView noButton;
    private View.OnClickListener yesListener;
    private TextView yesButton;

    public ContinueEditDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public ContinueEditDialog setNoListener(View.OnClickListener onClickListener) {
        this.noListener = onClickListener;
        return this;
    }

    public ContinueEditDialog setYesListener(View.OnClickListener onClickListener) {
        this.yesListener = onClickListener;
        return this;
    }

    /**
     * Closes through the base class's superDismiss, then runs AppUtils.hideSystemUi on the host
     * activity; both buttons go through this.
     */
    @Override
    public void dismiss() {
        superDismiss();
        AppUtils.hideSystemUi(this.activity);
    }

    @Override
    public View onCreateView() {
        View inflate = View.inflate(MyApplication.appContext, R.layout.dialog_continue_edit, null);
        this.yesButton = (TextView) inflate.findViewById(R.id.btn_yes);
        this.noButton = (TextView) inflate.findViewById(R.id.btn_no);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        // Taps outside do not close the dialog, so a button must be used. The buttons come from
        // onCreateView, which must have run first.
        setCanceledOnTouchOutside(false);
        this.noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContinueEditDialog.this.dismiss();
                // A listener left unset is skipped, so the button then only closes the dialog.
                if (ContinueEditDialog.this.noListener != null) {
                    ContinueEditDialog.this.noListener.onClick(view);
                }
            }
        });
        this.yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContinueEditDialog.this.dismiss();
                if (ContinueEditDialog.this.yesListener != null) {
                    ContinueEditDialog.this.yesListener.onClick(view);
                }
            }
        });
    }
}
