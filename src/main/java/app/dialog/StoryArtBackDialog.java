/*
 * Offers ways out of a story art screen: close, go back to story art, or a home button. Going back
 * hands storyArtId back through StoryArtConfigManager. It picks one of two finishing routes
 * depending on whether the manager's cachedValue is empty.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garviria.instories.R;
import com.prilaren.instories.MyApplication;

import app.cache.StoryArtConfigManager;
import app.util.AppUtils;

public class StoryArtBackDialog extends com.flyco.dialog.widget.base.BaseDialog<StoryArtBackDialog> {
    private static final String TAG = "StoryArtBackDialog";
    private Activity activity;
    private TextView backHomeButton;
    private TextView backStoryArtButton;
    private ImageView closeButton;
    private String storyArtId;

    /**
     * Passes isPopupStyle straight to the base class and stores neither activity nor storyArtId.
     */
    public StoryArtBackDialog(Context context, boolean isPopupStyle) {
        super(context, isPopupStyle);
    }

    public StoryArtBackDialog(Activity activity, String storyArtId) {
        super(activity);
        this.activity = activity;
        this.storyArtId = storyArtId;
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
        View inflate = View.inflate(MyApplication.appContext, R.layout.dialog_storyart_back, null);
        this.closeButton = (ImageView) inflate.findViewById(R.id.btn_close);
        this.backStoryArtButton = (TextView) inflate.findViewById(R.id.btn_back_storyart);
        this.backHomeButton = (TextView) inflate.findViewById(R.id.btn_back_home);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        // Outside taps are disabled, so one of the three buttons must be used.
        setCanceledOnTouchOutside(false);
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StoryArtBackDialog.this.dismiss();
            }
        });
        this.backStoryArtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StoryArtBackDialog.this.dismiss();
                // With a non-empty cachedValue the whole job goes to finishWithResult. Otherwise
                // only the result is set through the manager and the activity is finished here.
                // Either way the dialog is closed first.
                if (!TextUtils.isEmpty(StoryArtConfigManager.getInstance().cachedValue)) {
                    StoryArtConfigManager.getInstance().finishWithResult(StoryArtBackDialog.this.activity, StoryArtBackDialog.this.storyArtId);
                    return;
                }
                StoryArtConfigManager.getInstance().setResultOnly(StoryArtBackDialog.this.activity, StoryArtBackDialog.this.storyArtId);
                StoryArtBackDialog.this.activity.finish();
            }
        });
        this.backHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The home button does the same as close: it only dismisses.
                StoryArtBackDialog.this.dismiss();
            }
        });
    }
}
