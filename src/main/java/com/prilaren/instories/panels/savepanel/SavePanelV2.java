/*
 * Runs a second save-and-share sheet whose slide distance follows the real screen height and
 * which, in multi-card editing, adds a Page/Folder choice row. The constructor inflates the panel
 * hidden into the root, drops the choice row and its divider when isMultiCardEdit is false, and
 * starts on Page. Choosing Folder hides the Instagram, other-platform and share-template rows with
 * their dividers, and choosing Page brings them back. The selection is read only when saving, as
 * the flag passed to saveToAlbum. show and hide fade a mask and slide the content view over 300
 * ms, and most taps dismiss the sheet afterwards.
 */
package com.prilaren.instories.panels.savepanel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaren.instories.R;
import com.prilaren.instories.util.DisplayUtils;

public class SavePanelV2 implements View.OnClickListener {

    private Context context;

    private RelativeLayout panelView;

    private View maskView;

    private LinearLayout contentView;
    private ImageView closeBtn;
    private LinearLayout saveAlbumBtn;
    private LinearLayout shareInstaBtn;
    private LinearLayout shareSnapchatBtn;
    private LinearLayout shareOtherPlatformBtn;
    private LinearLayout shareTemplateBtn;
    private LinearLayout cardView;
    private View cardViewLine;
    private LinearLayout pageBtn;
    private LinearLayout folderBtn;
    private View lineInsta;
    private View linePlatform;
    private TextView folderText;
    private TextView pageText;

    private boolean isMultiCardEdit;

    private SavePanelCallback callback;

    public SavePanelV2(Context context, boolean isMultiCardEdit, RelativeLayout root, SavePanelCallback callback) {
        this.context = context;
        this.isMultiCardEdit = isMultiCardEdit;
        this.callback = callback;
        panelView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.panel_save_v2, null, false);
        panelView.setVisibility(View.INVISIBLE);
        root.addView(panelView);

        this.maskView = panelView.findViewById(R.id.mask_view);
        this.contentView = (LinearLayout) panelView.findViewById(R.id.all_view);
        this.closeBtn = panelView.findViewById(R.id.close_btn);
        this.saveAlbumBtn = panelView.findViewById(R.id.save_album);
        this.shareInstaBtn = panelView.findViewById(R.id.share_insta_story);
        this.shareSnapchatBtn = panelView.findViewById(R.id.share_snapchat);
        this.shareOtherPlatformBtn = panelView.findViewById(R.id.share_other_paltform);
        this.shareTemplateBtn = panelView.findViewById(R.id.share_template_to_friend);
        this.cardView = (LinearLayout) panelView.findViewById(R.id.card_view);
        this.cardViewLine = (View) panelView.findViewById(R.id.card_view_line);
        this.pageBtn = (LinearLayout) panelView.findViewById(R.id.page_btn);
        this.folderBtn = (LinearLayout) panelView.findViewById(R.id.folder_btn);
        this.lineInsta = (View) panelView.findViewById(R.id.line_insta);
        this.linePlatform = (View) panelView.findViewById(R.id.ling_platform);
        this.folderText = (TextView) panelView.findViewById(R.id.folder_text);
        this.pageText = (TextView) panelView.findViewById(R.id.page_text);

        // Outside multi-card editing the choice row is gone but Page stays selected, so
        // saveToAlbum always receives false.
        if (!isMultiCardEdit) {
            cardView.setVisibility(View.GONE);
            cardViewLine.setVisibility(View.GONE);
        }

        this.maskView.setOnClickListener(this);
        this.closeBtn.setOnClickListener(this);
        this.saveAlbumBtn.setOnClickListener(this);
        this.shareInstaBtn.setOnClickListener(this);
        this.shareSnapchatBtn.setOnClickListener(this);
        this.shareOtherPlatformBtn.setOnClickListener(this);
        this.shareTemplateBtn.setOnClickListener(this);
        this.pageBtn.setOnClickListener(this);
        this.folderBtn.setOnClickListener(this);
        // Page is the starting choice; here only its selected state and the folder text colour are
        // set, and the page text colour comes from the layout.
        this.pageBtn.setSelected(true);
        this.folderText.setTextColor(Color.LTGRAY);
    }

    /**
     * 当点击Folder按钮之后的操作
     */
    private void onFolderBtnAction(){
        // Folder mode leaves only the save-to-album and Snapchat rows among the actions, and
        // folderBtn's selected state is what onClick later passes to saveToAlbum.
        this.folderBtn.setSelected(true);
        this.pageText.setTextColor(Color.LTGRAY);
        this.folderText.setTextColor(Color.BLACK);

        this.pageBtn.setSelected(false);
        this.shareInstaBtn.setVisibility(View.GONE);
        this.lineInsta.setVisibility(View.GONE);
        this.shareOtherPlatformBtn.setVisibility(View.GONE);
        this.linePlatform.setVisibility(View.GONE);
        this.shareTemplateBtn.setVisibility(View.GONE);
    }

    /**
     * 当点击Page按钮之后的操作
     */
    private void onPageBtnAction(){
        // Restores the three rows and two dividers that onFolderBtnAction hides, so switching back
        // and forth always returns to the full list.
        this.pageBtn.setSelected(true);
        this.folderText.setTextColor(Color.LTGRAY);
        this.pageText.setTextColor(Color.BLACK);

        this.folderBtn.setSelected(false);
        this.shareInstaBtn.setVisibility(View.VISIBLE);
        this.lineInsta.setVisibility(View.VISIBLE);
        this.shareOtherPlatformBtn.setVisibility(View.VISIBLE);
        this.linePlatform.setVisibility(View.VISIBLE);
        this.shareTemplateBtn.setVisibility(View.VISIBLE);
    }

    public void hide(){
        // The offset is recomputed on each call; for example, a 2400 px tall screen at density 3
        // gives 2400 - 540 = 1860 px.
        int dy = DisplayUtils.getRealScreenHeight() - DisplayUtils.dpToPx(180.0F);
        //mask button
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(maskView, View.ALPHA, 0.5f, 0f);
        ObjectAnimator contentAnimator = ObjectAnimator.ofFloat(contentView, View.TRANSLATION_Y, 0, dy);
        alphaAnimator.setDuration(300);
        contentAnimator.setDuration(300);
        // Only the mask fade carries the end listener; the content slide has the same duration, so
        // both finish together.
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                panelView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                panelView.setVisibility(View.INVISIBLE);
            }
        });

        alphaAnimator.start();
        contentAnimator.start();
    }

    public boolean isHide(){
        // Reads the view's visibility, so it stays false until a running hide's mask fade ends or
        // is cancelled.
        return panelView.getVisibility() == View.INVISIBLE;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Tapping the dim area does nothing, and returning skips the hide after the switch.
            case R.id.mask_view:
                return;
            case R.id.close_btn:
                hide();
                break;
            // Tab switches return early so the sheet stays open while Page or Folder is chosen.
            case R.id.folder_btn:
                onFolderBtnAction();
                return;
            case R.id.page_btn:
                onPageBtnAction();
                return;
            case R.id.save_album:
                if(callback != null){
                    // True when Folder is the current choice and false for Page, including when
                    // the choice row is hidden.
                    callback.saveToAlbum(folderBtn.isSelected());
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
        // Reached by close, each action row and any unmatched id, so actions dismiss the sheet
        // after their callback returns.
        hide();
    }

    public void show() {
        // The panel is made visible before the content starts dy below its place and slides up as
        // the mask fades in to half opacity.
        panelView.setVisibility(View.VISIBLE);
        int dy = DisplayUtils.getRealScreenHeight() - DisplayUtils.dpToPx(180.0F);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(maskView, View.ALPHA, 0, 0.5f);
        ObjectAnimator contentAnimator = ObjectAnimator.ofFloat(contentView, View.TRANSLATION_Y, dy, 0);
        alphaAnimator.setDuration(300);
        contentAnimator.setDuration(300);
        alphaAnimator.start();
        contentAnimator.start();
    }

    public interface SavePanelCallback{
        void saveToAlbum(boolean b);
        void shareToInstagram();
        void shareToSnapchat();
        void shareToOtherPlatform();
        void shareTemplateToFriend();
    }
}
