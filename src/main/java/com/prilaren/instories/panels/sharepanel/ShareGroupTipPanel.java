/*
 * An overlay tip panel that is inflated once, added hidden to a parent layout, and then shown or
 * hidden on demand. Tapping the dim mask or the back arrow hides it. The share button only
 * forwards to the caller's callback and leaves the panel visible.
 */
package com.prilaren.instories.panels.sharepanel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prilaren.instories.R;
import com.prilaren.instories.widget.CustomFontTextView;

public class ShareGroupTipPanel implements View.OnClickListener {

    private Context context;
    private ShareGroupTipPanelCallback callback;

    private RelativeLayout panelView;
    private View maskView;
    private ImageView imageViewBack;
    private ImageView imageViewCenter;
    private CustomFontTextView textViewBtnShare;

    public ShareGroupTipPanel(Context context, RelativeLayout parentView
            , ShareGroupTipPanelCallback callback) {
        this.context = context;
        this.callback = callback;

        // Inflating with no root returns an unattached view, so it is added to parentView by hand
        // just below. It stays invisible until show is called.
        panelView = (RelativeLayout) LayoutInflater.from(context)
                .inflate(R.layout.panel_share_tip, null, false);
        panelView.setVisibility(View.INVISIBLE);
        parentView.addView(panelView);

        maskView = panelView.findViewById(R.id.mask_view);

        // These lookups search the whole parent tree, which now contains the panel, rather than
        // the panel alone.
        imageViewCenter = parentView.findViewById(R.id.share_tip_image);
        textViewBtnShare = parentView.findViewById(R.id.share_tip_btn);
        imageViewBack = parentView.findViewById(R.id.share_back);

        maskView.setOnClickListener(this);
        textViewBtnShare.setOnClickListener(this);
        imageViewBack.setOnClickListener(this);
    }

    public void setCenterImage(String name) {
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
            // With a null callback the share button does nothing.
            if (null != callback) {
                callback.btnShareOnClick();
            }
        } else if(v==imageViewBack){
            hide();
        }
    }

    /**
     * Share回调接口
     */
    public interface ShareGroupTipPanelCallback {
        void btnShareOnClick();
    }
}
