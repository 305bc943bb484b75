/*
 * Shows a network problem notice with a single OK button that only closes it; AssetsDownloadDialog
 * opens it when an asset download fails.
 */
package app.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.garviria.instories.R;
import com.prilaren.instories.MyApplication;

import app.util.AppUtils;

public class NetworkDialog extends com.flyco.dialog.widget.base.BaseDialog<NetworkDialog> {
    private Activity activity;
    private TextView okButton;

    public NetworkDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Same closing steps as the other dialogs here: superDismiss, then AppUtils.hideSystemUi on
     * the activity passed in.
     */
    @Override
    public void dismiss() {
        superDismiss();
        AppUtils.hideSystemUi(this.activity);
    }

    @Override
    public View onCreateView() {
        View inflate = View.inflate(MyApplication.appContext, R.layout.dialog_network, null);
        this.okButton = (TextView) inflate.findViewById(R.id.btn_ok);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        // Outside taps do not close it; only OK does.
        setCanceledOnTouchOutside(false);
        this.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetworkDialog.this.dismiss();
            }
        });
    }
}
