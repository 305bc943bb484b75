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

/**
 * Confirmation dialog with a remind checkbox. The checkbox state is saved under prefKey when yes
 * is pressed.
 */
public class RemindDialog extends com.flyco.dialog.widget.base.BaseDialog<RemindDialog> {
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

    public RemindDialog(Activity activity2, String str) {
        super(activity2);
        this.activity = activity2;
        this.prefKey = str;
    }

    /**
     * labelText is null until onCreateView runs, so texts set earlier are applied from there. Null
     * or empty values keep the layout's own text.
     */
    private void updateTexts() {
        if (this.labelText != null) {
            String str = this.label;
            if (str != null && str.length() > 0) {
                this.labelText.setText(this.label);
            }
            String str2 = this.noText;
            if (str2 != null && str2.length() > 0) {
                this.noButton.setText(this.noText);
            }
            String str3 = this.yesText;
            if (str3 != null && str3.length() > 0) {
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
     * This takes effect only if called before onCreateView, since the setter does not refresh the
     * view.
     */
    public RemindDialog setLabel(String str) {
        this.label = str;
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
                RemindDialog.this.dismiss();
            }
        });
        this.yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the preference write and the listener run.
                RemindDialog.this.dismiss();
                RemindDialog remindDialog = RemindDialog.this;
                // Only a checked box writes true. An unchecked box writes nothing, so an earlier
                // true under prefKey stays.
                if (remindDialog.checked) {
                    AppPrefs.putBoolean(remindDialog.prefKey, true);
                }
                if (RemindDialog.this.yesListener != null) {
                    RemindDialog.this.yesListener.onClick(view);
                }
            }
        });
        this.remindLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checked and the icon's selected state are flipped together, so they always match
                // after a tap.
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
