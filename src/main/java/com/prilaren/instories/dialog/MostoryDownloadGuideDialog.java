/*
 * Shows a guide that asks the user to download, with download, close and not-show-again buttons,
 * reporting to an optional DownloadGuideListener. onCreateView binds the views, marks a popup as
 * shown in DataManager, subscribes to EventBus and hides not-show-again for early showings.
 * setUiBeforShow logs the pop-up and wires the buttons. Every dismissal reports onClose and
 * unsubscribes, and any SelectionState event that arrives while subscribed dismisses the dialog.
 */
package com.prilaren.instories.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.prilaren.instories.R;
import com.prilaren.instories.event.SelectionState;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.manager.DataManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MostoryDownloadGuideDialog extends BaseDialog<MostoryDownloadGuideDialog> {

    private Context context;
    private ImageView closeButton;
    private VideoView videoView;
    private TextView downloadButton;
    private TextView notShowAgainButton;

    private DownloadGuideListener listener;

    public MostoryDownloadGuideDialog(Context context, DownloadGuideListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onClose();
                }

                // Unregistering here balances the register in onCreateView. EventBus rejects
                // registering the same subscriber twice, so the pair must stay in step across
                // showings.
                EventBus.getDefault().unregister(MostoryDownloadGuideDialog.this);
                releaseResources();
            }
        });
        setCanceledOnTouchOutside(false);
    }

    private void initState() {
    }

    private void releaseResources() {
    }

    @Override
    public View onCreateView() {
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_mostory_download_guide, mLlControlHeight, false);
        downloadButton = inflate.findViewById(R.id.download_btn);
        closeButton = inflate.findViewById(R.id.close_btn);
        notShowAgainButton = inflate.findViewById(R.id.not_show_again);
        // setFlags replaces the paint's whole flag set with just underline, which is why
        // anti-aliasing is switched back on in the next line.
        notShowAgainButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        notShowAgainButton.getPaint().setAntiAlias(true);

        // The popup mark is set when the view is built, before the user acts, so it holds however
        // the dialog is then closed.
        DataManager.getInstance().setPopupShown(true);
        initState();
        // From here until the dismiss listener unregisters it, the dialog receives SelectionState
        // events.
        EventBus.getDefault().register(this);

        // With a guide show count of 0 or 1 the link is hidden; from 2 on it is shown. INVISIBLE
        // keeps its space, so the layout does not shift between the two cases.
        if (DataManager.getInstance().getGuideShowCount() < 2) {
            notShowAgainButton.setVisibility(View.INVISIBLE);
        }

        return inflate;
    }

    /**
     * Delivered on the main thread, where dismiss belongs. The event's contents are not read; its
     * arrival alone closes the dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnterBackEvent(SelectionState event) {
        MostoryDownloadGuideDialog.this.dismiss();
    }

    @Override
    public void setUiBeforShow() {
        Analytics.sendEvent("动态模板联动_引导下载弹窗_弹出");
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download event and onDownload need a listener, but dismissal always happens
                // and brings onClose.
                if (listener != null) {
                    Analytics.sendEvent("动态模板联动_引导下载弹窗_Download");
                    listener.onDownload();
                }
                dismiss();
            }
        });

        notShowAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onNotShowAgain comes before dismiss, so the caller sees it ahead of onClose.
                if (listener != null) {
                    listener.onNotShowAgain();
                }
                dismiss();

                // This event is logged after dismiss is requested and regardless of whether a
                // listener exists.
                Analytics.sendEvent("动态模板联动_引导下载弹窗_隐藏");
            }
        });

    }

    @Override
    public void show() {
        super.show();
    }

    public interface DownloadGuideListener {
        void onNotShowAgain();

        void onDownload();

        void onClose();
    }
}
