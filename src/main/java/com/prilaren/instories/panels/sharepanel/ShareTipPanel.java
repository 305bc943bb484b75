/*
 * A tip panel that shows a locally stored widget image in its centre and offers a share action. It
 * is inflated once, added hidden to the parent, and toggled with show and hide. setCenterImage
 * returns the panel so it can be chained before show. Mask and back taps hide it. A share tap logs
 * an analytics event and calls the callback, and the panel stays visible.
 */
package com.prilaren.instories.panels.sharepanel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.prilaren.instories.R;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.widget.CustomFontTextView;

import java.io.File;

public class ShareTipPanel implements View.OnClickListener {

    private Context context;
    private ShareTipPanelCallback callback;

    private RelativeLayout panelView;
    private View maskView;

    private ImageView imageViewBack;
    private ImageView imageViewCenter;
    private CustomFontTextView textViewBtnShare;

    public ShareTipPanel(Context context, RelativeLayout parentView
            , ShareTipPanelCallback callback) {
        this.context = context;
        this.callback = callback;

        // The layout is inflated unattached and added to parentView explicitly. It starts
        // invisible until show is called.
        panelView = (RelativeLayout) LayoutInflater.from(context)
                .inflate(R.layout.panel_share_tip, null, false);
        panelView.setVisibility(View.INVISIBLE);
        parentView.addView(panelView);

        maskView = panelView.findViewById(R.id.mask_view);
        // These lookups go through parentView's whole tree, which includes the panel just added.
        imageViewCenter = parentView.findViewById(R.id.share_tip_image);
        textViewBtnShare = parentView.findViewById(R.id.share_tip_btn);
        imageViewBack = parentView.findViewById(R.id.share_back);

        maskView.setOnClickListener(this);
        textViewBtnShare.setOnClickListener(this);
        imageViewBack.setOnClickListener(this);
    }

    /**
     * Resolves the name to a widget file through ResManager and hands its path to Glide, which
     * loads it into the centre image asynchronously. Returning this allows a call such as
     * setCenterImage(name).show().
     */
    public ShareTipPanel setCenterImage(String name) {
        File file = ResManager.getInstance().getWidgetFile(name);
        Glide.with(context)
                .load(file.getPath())
                .into(imageViewCenter);

        return this;
    }


    public void show() {
        panelView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        panelView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v == maskView) {
            hide();
        } else if (v == textViewBtnShare) {
            if (null != callback) {
                // The event is logged only when a callback exists, so a panel built with a null
                // callback records no share taps.
                Analytics.logEvent("分享模板_template_点击share");
                callback.btnShareOnClick();
            }
        } else if (v == imageViewBack) {
            hide();
        }
    }

    /**
     * Share回调接口
     */
    public interface ShareTipPanelCallback {
        void btnShareOnClick();
    }
}
