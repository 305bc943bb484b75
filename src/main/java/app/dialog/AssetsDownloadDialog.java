/*
 * Shows a modal progress dialog while story assets download, driven by StoryAssetsDownloadEvent
 * posts on the default EventBus. It subscribes when its view is built and unsubscribes in dismiss,
 * so it reacts to events only between those two points. Each event updates the bar and percent
 * text. The dialog then keeps waiting, swaps to a NetworkDialog on failure, or closes and fires
 * OnCompleteListener once. The cancel button closes it and broadcasts a CancelDownloadEvent.
 */
package app.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garviria.animatedstory.bean.event.CancelDownloadEvent;
import com.garviria.animatedstory.bean.event.StoryAssetsDownloadEvent;
import com.garviria.instories.R;
import com.prilaren.instories.MyApplication;

import app.download.DownloadState;
import app.download.StoryAssetsDownloadProgress;
import app.util.AppUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AssetsDownloadDialog extends com.flyco.dialog.widget.base.BaseDialog<AssetsDownloadDialog> {
    public static final String TAG = "AssetsDownloadDialog";
    private Activity activity;
    private TextView cancelButton;
    private OnCompleteListener listener;
    private ProgressBar progressBar;
    private TextView progressText;

    public AssetsDownloadDialog(Activity activity, OnCompleteListener onCompleteListener) {
        super(activity);
        this.activity = activity;
        this.listener = onCompleteListener;
    }

    /**
     * Unregistering here keeps progress events from reaching a dialog that is gone. Every closing
     * path (back, cancel, completion, failure) goes through this method.
     */
    @Override
    public void dismiss() {
        superDismiss();
        EventBus.getDefault().unregister(this);
        AppUtils.hideSystemUi(this.activity);
    }

    /**
     * Back closes the dialog the way cancel does, but posts no CancelDownloadEvent.
     */
    @Override
    public void onBackPressed() {
        dismiss();
    }

    @Override
    public View onCreateView() {
        EventBus.getDefault().register(this);
        View inflate = View.inflate(MyApplication.appContext, R.layout.dialog_download_assets, null);
        this.cancelButton = (TextView) inflate.findViewById(R.id.bt_cancel);
        this.progressBar = (ProgressBar) inflate.findViewById(R.id.pb_download);
        this.progressText = (TextView) inflate.findViewById(R.id.tv_progress);
        this.progressBar.setProgress(0);
        return inflate;
    }

    /**
     * Runs on the main thread, so the view updates below are allowed. SUCCESS completes. A FAIL
     * whose url is listed in pendingUrls also falls through to completion. Any other FAIL (null
     * url or url not pending) dismisses and shows NetworkDialog. Every other state only updates
     * progress.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(StoryAssetsDownloadEvent downloadEvent) {
        StoryAssetsDownloadProgress storyAssetsDownloadProgress = (StoryAssetsDownloadProgress) downloadEvent.target;
        if (storyAssetsDownloadProgress != null) {
            String str = "onReceiveDownloadEvent: " + storyAssetsDownloadProgress.getPercent();
            this.progressBar.setProgress(storyAssetsDownloadProgress.getPercent());
            // For example, a percent of 42 sets the bar to 42 and shows "42%".
            this.progressText.setText(storyAssetsDownloadProgress.getPercent() + "%");
            if (storyAssetsDownloadProgress.downloadState != DownloadState.SUCCESS) {
                String url = storyAssetsDownloadProgress.url;
                if (url == null || !storyAssetsDownloadProgress.pendingUrls.contains(url) || storyAssetsDownloadProgress.downloadState != DownloadState.FAIL) {
                    DownloadState downloadState = storyAssetsDownloadProgress.downloadState;
                    if (downloadState == DownloadState.ING || downloadState != DownloadState.FAIL) {
                        return;
                    }
                    dismiss();
                    new NetworkDialog(this.activity).show();
                    return;
                }
            }
            // The finished flag lives on the progress object carried by the event, so the dismiss
            // and listener call happen once even if that object is delivered again.
            if (!storyAssetsDownloadProgress.finished) {
                storyAssetsDownloadProgress.finished = true;
                dismiss();
                OnCompleteListener onCompleteListener = this.listener;
                if (onCompleteListener != null) {
                    onCompleteListener.onComplete();
                }
            }
        }
    }

    @Override
    public void setUiBeforShow() {
        setCanceledOnTouchOutside(false);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AssetsDownloadDialog.this.dismiss();
                // dismiss has already run, so this dialog is unregistered before the cancel is
                // broadcast.
                EventBus.getDefault().post(new CancelDownloadEvent());
            }
        });
    }

    public interface OnCompleteListener {
        void onComplete();
    }
}
