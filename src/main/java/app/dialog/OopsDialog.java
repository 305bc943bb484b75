/*
 * Shows an error notice that lets the user close it or go to the store page through
 * StoryArtConfigManager. Both buttons close the dialog first; only the update button does anything
 * further.
 */
package app.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garviria.instories.R;
import com.prilaren.instories.MyApplication;

import app.cache.StoryArtConfigManager;
import app.util.AppUtils;

public class OopsDialog extends com.flyco.dialog.widget.base.BaseDialog<OopsDialog> {
    private Activity activity;
    private ImageView closeButton;
    private TextView updateButton;

    public OopsDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Each button path ends here: superDismiss, then AppUtils.hideSystemUi for the stored
     * activity.
     */
    @Override
    public void dismiss() {
        superDismiss();
        AppUtils.hideSystemUi(this.activity);
    }

    @Override
    public View onCreateView() {
        View inflate = View.inflate(MyApplication.appContext, R.layout.dialog_oops, null);
        this.closeButton = (ImageView) inflate.findViewById(R.id.btn_close);
        this.updateButton = (TextView) inflate.findViewById(R.id.btn_update);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        // Outside taps are disabled, so one of the two buttons must be pressed.
        setCanceledOnTouchOutside(false);
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OopsDialog.this.dismiss();
            }
        });
        this.updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OopsDialog.this.dismiss();
                // Runs after the dialog has already closed, so the store page opens with no dialog
                // left on screen.
                StoryArtConfigManager.getInstance().openStorePage();
            }
        });
    }
}
