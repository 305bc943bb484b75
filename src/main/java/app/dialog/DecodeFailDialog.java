/*
 * Tells the user that decoding failed and ends the app once they acknowledge it.
 */
package app.dialog;

import android.app.Activity;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.garviria.instories.R;
import com.prilaren.instories.MyApplication;

import app.util.AppUtils;

public class DecodeFailDialog extends com.flyco.dialog.widget.base.BaseDialog<DecodeFailDialog> {
    private static final String TAG = "DecordFailDialog";
    private Activity activity;
    private TextView okButton;

    public DecodeFailDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Closes via superDismiss, then runs AppUtils.hideSystemUi on the stored activity.
     */
    @Override
    public void dismiss() {
        superDismiss();
        AppUtils.hideSystemUi(this.activity);
    }

    @Override
    public View onCreateView() {
        View inflate = View.inflate(MyApplication.appContext, R.layout.dialog_decond_failed, null);
        this.okButton = (TextView) inflate.findViewById(R.id.bt_ok);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        // Outside taps are ignored, so the OK button is the only way out.
        setCanceledOnTouchOutside(false);
        this.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DecodeFailDialog.this.dismiss();
                // Kills the app's own process right after the dismiss, so nothing after this line
                // runs.
                Process.killProcess(Process.myPid());
            }
        });
    }
}
