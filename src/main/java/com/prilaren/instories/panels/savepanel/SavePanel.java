/*
 * Runs a save-and-share sheet made of a dimming mask and a bottom view of action rows plus a close
 * row, inflated once into the given root and kept there hidden between uses. show makes the panel
 * visible, then over 300 ms fades the mask in to half opacity while sliding the bottom view up
 * from 303 dp below. hide plays the same pair in reverse and makes the panel INVISIBLE only when
 * the mask fade ends or is cancelled. Each tap on an action row forwards to the matching
 * SavePanelCallback method, if a callback was given, and then dismisses the sheet.
 */
package com.prilaren.instories.panels.savepanel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.prilaren.instories.R;
import com.prilaren.instories.util.DisplayUtils;

public class SavePanel implements View.OnClickListener {

    private Context context;

    private RelativeLayout panelView;

    private View maskView;
    private LinearLayout bottomView;
    private LinearLayout closeBtn;
    private LinearLayout saveAlbumBtn;
    private LinearLayout shareInstaBtn;
    private LinearLayout shareSnapchatBtn;
    private LinearLayout shareOtherPlatformBtn;
    private LinearLayout shareTemplateBtn;


    /**
     * May be null; in that case every action row just dismisses the sheet.
     */
    private SavePanelCallback callback;

    public SavePanel(Context context, RelativeLayout root, SavePanelCallback callback) {
        this.context = context;
        this.callback = callback;
        panelView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.panel_save, null, false);
        panelView.setVisibility(View.INVISIBLE);
        root.addView(panelView);

        this.maskView = panelView.findViewById(R.id.mask_view);
        this.bottomView = panelView.findViewById(R.id.bottom_view);
        this.closeBtn = panelView.findViewById(R.id.close_btn);
        this.saveAlbumBtn = panelView.findViewById(R.id.save_album);
        this.shareInstaBtn = panelView.findViewById(R.id.share_insta_story);
        this.shareSnapchatBtn = panelView.findViewById(R.id.share_snapchat);
        this.shareOtherPlatformBtn = panelView.findViewById(R.id.share_other_paltform);
        this.shareTemplateBtn = panelView.findViewById(R.id.share_template_to_friend);

        this.maskView.setOnClickListener(this);
        this.closeBtn.setOnClickListener(this);
        this.saveAlbumBtn.setOnClickListener(this);
        this.shareInstaBtn.setOnClickListener(this);
        this.shareSnapchatBtn.setOnClickListener(this);
        this.shareOtherPlatformBtn.setOnClickListener(this);
        this.shareTemplateBtn.setOnClickListener(this);

    }

    public void hide(){
        // Both animators run in parallel for the same 300 ms, so the listener on the mask fade
        // alone decides when the sheet is gone.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(maskView, View.ALPHA, 0.5f, 0f);
        ObjectAnimator bottomAnimator = ObjectAnimator.ofFloat(bottomView, View.TRANSLATION_Y, 0, DisplayUtils.dpToPx(303.0F));
        alphaAnimator.setDuration(300);
        bottomAnimator.setDuration(300);
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                panelView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // A cancelled fade still ends with the panel hidden, so isHide does not stay
                // false.
                panelView.setVisibility(View.INVISIBLE);
            }
        });

        alphaAnimator.start();
        bottomAnimator.start();
    }

    public boolean isHide(){
        // Derived from the view, so it reads false for the whole 300 ms of a hide and turns true
        // only once the mask fade ends or is cancelled.
        return panelView.getVisibility() == View.INVISIBLE;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.mask_view:
            case R.id.close_btn:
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
        // Every tap reaches this call, including ids the switch does not match, so each action
        // closes the sheet right after its callback returns.
        hide();
    }

    public void show() {
        // Visibility is set first because the panel sits INVISIBLE between uses, and the
        // animations would otherwise run unseen.
        panelView.setVisibility(View.VISIBLE);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(maskView, View.ALPHA, 0, 0.5f);
        ObjectAnimator bottomAnimator = ObjectAnimator.ofFloat(bottomView, View.TRANSLATION_Y, DisplayUtils.dpToPx(303.0F), 0);
        alphaAnimator.setDuration(300);
        bottomAnimator.setDuration(300);
        alphaAnimator.start();
        bottomAnimator.start();
    }

    public interface SavePanelCallback{
        void saveToAlbum();
        void shareToInstagram();
        void shareToSnapchat();
        void shareToOtherPlatform();
        void shareTemplateToFriend();
    }
}
