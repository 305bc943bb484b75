/*
 * Runs a save-and-share panel for a single template that appears and disappears at once, with no
 * animation. The constructor inflates the panel hidden into the root and wires the mask, close
 * button and four action rows to one click handler. Each action tap forwards to the matching
 * SavePanelCallback method and then hides the panel. A mask or close tap also reports
 * closeSavePanel before hiding, and hideIns lets the caller remove the Instagram row and its
 * divider.
 */
package com.prilaren.instories.panels.savepanel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prilaren.instories.R;

public class SingleTemplateSavePanel implements View.OnClickListener {

    private Context context;

    private RelativeLayout panelView;

    private View maskView;
    private ImageView closeBtn;
    private RelativeLayout saveAlbumBtn;
    private RelativeLayout shareInstaBtn;
    private RelativeLayout shareOtherPlatformBtn;
    private RelativeLayout shareTemplateBtn;
    private View line2;


    private SavePanelCallback callback;

    public SingleTemplateSavePanel(Context context, RelativeLayout root, SavePanelCallback callback) {
        this.context = context;
        this.callback = callback;
        panelView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.panel_save_single, null, false);
        panelView.setVisibility(View.INVISIBLE);
        root.addView(panelView);

        this.maskView = panelView.findViewById(R.id.mask_view);
        this.closeBtn = panelView.findViewById(R.id.close_btn);
        this.saveAlbumBtn = panelView.findViewById(R.id.save_album);
        this.shareInstaBtn = panelView.findViewById(R.id.share_insta_story);
        this.shareOtherPlatformBtn = panelView.findViewById(R.id.share_other_paltform);
        this.shareTemplateBtn = panelView.findViewById(R.id.share_template_to_friend);
        this.line2 = (View) panelView.findViewById(R.id.line2);

        this.maskView.setOnClickListener(this);
        this.closeBtn.setOnClickListener(this);
        this.saveAlbumBtn.setOnClickListener(this);
        this.shareInstaBtn.setOnClickListener(this);
        this.shareOtherPlatformBtn.setOnClickListener(this);
        this.shareTemplateBtn.setOnClickListener(this);

    }

    public void hide(){
        // Hiding only changes visibility, so isHide turns true at once.
        panelView.setVisibility(View.INVISIBLE);
    }

    public void hideIns() {
        // GONE rather than INVISIBLE, so the row and line2 give up their space; the null checks
        // cover layouts where findViewById found no such id.
        if(shareInstaBtn != null) shareInstaBtn.setVisibility(View.GONE);
        if(line2 != null) line2.setVisibility(View.GONE);
    }

    public boolean isHide(){
        return panelView.getVisibility() == View.INVISIBLE;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.mask_view:
            case R.id.close_btn:
                // This branch calls the callback without the null check used by the other
                // branches, so it needs a non-null callback.
                callback.closeSavePanel();
                hide();
                break;
            case R.id.save_album:
                if(callback != null){
                    callback.saveToAlbum();
                }
                break;
            case R.id.share_insta_story:
                if(callback != null){
                    callback.shareToInstagram();
                }
                break;
            case R.id.share_snapchat:
                if(callback != null){
                    callback.shareToSnapchat();
                }
                break;
            case R.id.share_other_paltform:
                if(callback != null){
                    callback.shareToOtherPlatform();
                }
                break;
            case R.id.share_template_to_friend:
                if(callback != null){
                    callback.shareTemplateToFriend();
                }
                break;
        }
        // Every tap ends here, so each action closes the panel once its callback returns.
        hide();
    }

    public void show() {
        panelView.setVisibility(View.VISIBLE);

    }

    public interface SavePanelCallback{
        void saveToAlbum();
        void shareToInstagram();
        void shareToSnapchat();
        void shareToOtherPlatform();
        void shareTemplateToFriend();
        void closeSavePanel();
    }
}
