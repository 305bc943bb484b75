/*
 * Shows a confirmation with a tickable remind option. When the user confirms, its state is stored
 * in AppPrefs under a key chosen by the caller. The label is set before show and copied into the
 * view when it is built. The remind row toggles the icon and the checked field together. Yes
 * closes, saves true under prefKey if ticked, then calls the optional listener; No only closes.
 */
package app.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garviria.instories.R;
import com.prilaren.instories.MyApplication;

import app.util.AppPrefs;
import app.util.AppUtils;

public class RemindDialog extends com.flyco.dialog.widget.base.BaseDialog<RemindDialog> {
    /**
     * Mirrors the remind icon's selected state. It starts false, so nothing is saved unless the
     * row is tapped.
     */
    public boolean checked = false;
    private Activity activity;
    private String label;
    private TextView labelText;
    private LinearLayout remindLayout;
    private ImageView remindIcon;
    private String noText;
    private TextView noButton;
    private String yesText;
    private TextView yesButton;
    private View.OnClickListener yesListener;
    private String title;
    private String prefKey;

    public RemindDialog(Activity activity, String prefKey) {
        super(activity);
        this.activity = activity;
        this.prefKey = prefKey;
    }

    /**
     * Copies only non-null, non-empty strings, otherwise leaving the layout's own text. The
     * labelText check makes it a no-op until the views exist.
     */
    private void updateTexts() {
        if (this.labelText != null) {
            if (this.label != null && this.label.length() > 0) {
                this.labelText.setText(this.label);
            }
            if (this.noText != null && this.noText.length() > 0) {
                this.noButton.setText(this.noText);
            }
            if (this.yesText != null && this.yesText.length() > 0) {
                this.yesButton.setText(this.yesText);
            }
        }
    }

    public RemindDialog setYesListener(View.OnClickListener onClickListener) {
        this.yesListener = onClickListener;
        return this;
    }

    @Override
    public void dismiss() {
        superDismiss();
        AppUtils.hideSystemUi(this.activity);
    }

    /**
     * Takes effect only if called before the view is created, because only onCreateView pushes it
     * into the view through updateTexts.
     */
    public RemindDialog setLabel(String label) {
        this.label = label;
        return this;
    }

    @Override
    public View onCreateView() {
        View inflate = View.inflate(MyApplication.appContext, R.layout.dialog_common_remind, null);
        this.noButton = (TextView) inflate.findViewById(R.id.bt_no);
        this.yesButton = (TextView) inflate.findViewById(R.id.bt_yes);
        this.labelText = (TextView) inflate.findViewById(R.id.tv_label);
        this.remindLayout = (LinearLayout) inflate.findViewById(R.id.ll_remind);
        this.remindIcon = (ImageView) inflate.findViewById(R.id.iv_remind);
        updateTexts();
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        setCanceledOnTouchOutside(false);
        this.noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No never saves the preference, even when the option is ticked.
                RemindDialog.this.dismiss();
            }
        });
        this.yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RemindDialog.this.dismiss();
                // The preference is only ever written as true; an unticked confirm leaves any
                // earlier value in place.
                if (RemindDialog.this.checked) {
                    AppPrefs.putBoolean(RemindDialog.this.prefKey, true);
                }
                if (RemindDialog.this.yesListener != null) {
                    RemindDialog.this.yesListener.onClick(view);
                }
            }
        });
        this.remindLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon's selected state decides the toggle, and checked is updated alongside
                // it: a first tap sets both true, a second sets both false.
                if (RemindDialog.this.remindIcon.isSelected()) {
                    RemindDialog.this.checked = false;
                    RemindDialog.this.remindIcon.setSelected(false);
                    return;
                }
                RemindDialog.this.checked = true;
                RemindDialog.this.remindIcon.setSelected(true);
            }
        });
    }
}
