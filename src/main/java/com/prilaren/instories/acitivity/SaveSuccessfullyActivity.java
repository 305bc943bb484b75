/*
 * Shows a finished story, either a still image or a video read from the "resultPath" extra, saves
 * a copy of it to the gallery, and offers share, home, back and billing actions. onCreate binds
 * the views and then calls readIntentExtras, which fills the shared fields and logs the entry
 * event. It then starts the first background save and wires the click listeners, which in turn
 * schedule setupPreview to size and show the preview after layout. Clicks share the same
 * resultPath or save it again, and analytics names are built from enterFrom, editType and the
 * click label. onDestroy unbinds the views and deletes the file at resultPath in the background.
 */
package com.prilaren.instories.acitivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.prilaren.ad.admob.banner.BannerAdActivity;
import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.billingsactivity.BllV4Activity;
import com.prilaren.instories.dialog.rateus.RateUsDialog;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.StoragePaths2;
import com.prilaren.instories.util.DisplayUtils;
import com.prilaren.instories.util.ShareHelper;
import com.prilaren.instories.util.StatusBarHelper;
import com.prilaren.instories.util.StorageUtils;
import com.prilaren.instories.util.ThreadUtils;
import com.prilaren.instories.util.FileUtil;
import com.prilaren.instories.util.ToastUtils;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.AppContextHolder;
import com.sprylab.android.widget.TextureVideoView;

import app.util.ThreadUtil;
import app.ads.core.AdManager;

public class SaveSuccessfullyActivity extends BannerAdActivity implements View.OnClickListener {
    private static final String TAG = "SaveSuccessfullyActivit";

    // 从静态模板
    public static final String ENTER_FROM_STATIC = "ENTER_FROM_STATIC";
    // 从动态模板
    public static final String ENTER_FROM_DYNAMIC = "ENTER_FROM_DYNAMIC";

    /**
     * Filled by ButterKnife.bind in onCreate and set to null again by unbind in onDestroy, so code
     * running after destruction can see null views.
     */
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_home)
    ImageView ivHome;
    @BindView(R.id.iv_instagram)
    ImageView ivInstagram;
    @BindView(R.id.iv_facebook)
    ImageView ivFacebook;
    @BindView(R.id.iv_snapchat)
    ImageView ivSnapchat;
    @BindView(R.id.iv_whatapp)
    ImageView ivWhatapp;
    @BindView(R.id.iv_save)
    ImageView ivSave;
    @BindView(R.id.iv_etc)
    ImageView ivEtc;
    @BindView(R.id.rl_billing)
    RelativeLayout rlBilling;
    @BindView(R.id.iv_content)
    ImageView ivContent;
    @BindView(R.id.tvv_content)
    TextureVideoView tvvContent;
    @BindView(R.id.advertise_plugin)
    RelativeLayout advertisePlugin;

    private Unbinder unbinder;
    private ShareHelper shareHelper;

    /**
     * Path of the output handed in by the caller; it is the source for the preview, every gallery
     * copy and every share, and the file at this path is deleted in onDestroy.
     */
    private String resultPath;
    private boolean isVideo;
    /**
     * Defaults to 0 when the extra is absent; getSavedVideoPath divides it by 1000 before passing
     * it to insertVideoToGallery, so 15000 becomes 15.
     */
    private long videoDuration;
    /**
     * Blocks repeated taps on the generic share button until the next onResume clears it, so only
     * one share sheet is launched per visit to this screen.
     */
    private boolean etcClicked;
    private String enterFrom;// 来自动态模板/静态模板

    // 编辑类型，为 EDIT_TYPE_UNTRACKED 时不做统计
    private int editType;
    /**
     * trackClick and readIntentExtras compare editType with the literals 0, 1 and 2, which equal
     * these constants; changing a value here does not change those checks.
     */
    public static final int EDIT_TYPE_TEMPLATE = 0;
    public static final int EDIT_TYPE_UNTRACKED = 1;
    public static final int EDIT_TYPE_ADD_TEMPLATE = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarHelper.initStatusBar(this);
        setContentView(R.layout.activity_save_successfully);
        // Must run before bindClickListeners, which dereferences the bound views.
        unbinder = ButterKnife.bind(this);

        shareHelper = new ShareHelper(this);

        // Must run before saveToAlbum and setupPreview, because both read resultPath and isVideo.
        readIntentExtras();

        // The output is copied to the gallery as soon as the screen opens, with a toast, so the
        // user does not need to tap save.
        saveToAlbum(true);
        // Also schedules setupPreview, so the preview is built only after the listeners are set.
        bindClickListeners();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
        // Only the temporary result is removed here; the gallery copy made by saveToAlbum stays.
        ThreadUtils.runInBackground(() -> {
            FileUtil.deleteFile(resultPath);
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pauses only a running video, so a stopped or errored player is left alone.
        if (isVideo && tvvContent != null && tvvContent.isPlaying()) {
            tvvContent.pause();
        }
    }


    @Override
    protected void onResume() {
        // Cleared before anything else, so returning from the share sheet makes the generic share
        // button usable again.
        etcClicked = false;
        super.onResume();
        StatusBarHelper.refreshStatusBar(SaveSuccessfullyActivity.this);
        // Restarts playback on every resume, including the first one after onCreate.
        if (isVideo && tvvContent != null) {
            tvvContent.start();
        }
    }


    // 各种点击的统计
    private void trackClick(final String clickType) {
        // editType 1 (untracked) logs nothing; so does any enterFrom other than the two constants.
        // For example, ENTER_FROM_STATIC with editType 2 and clickType "Facebook" logs
        // "添加_静态模板_完成页_Facebook_点击".
        if (editType != 1) {
            // 各种来源
            if (ENTER_FROM_STATIC.equals(enterFrom)) {
                // 静态模板来源
                // 静态模板_完成页_保存_点击
                if (editType == 0) {
                    Analytics.logEditPageEvent("静态模板_完成页_" + clickType + "_点击");
                } else if (editType == 2) {
                    Analytics.logEditPageEvent("添加_静态模板_完成页_" + clickType + "_点击");
                }
            } else if (ENTER_FROM_DYNAMIC.equals(this.enterFrom)) {
                // 动态模板来源
                // 动态模板_完成页_保存_点击
                if (editType == 0) {
                    Analytics.logEditPageEvent("动态模板_完成页_" + clickType + "_点击");
                } else if (editType == 2) {
                    Analytics.logEditPageEvent("添加_动态模板_完成页_" + clickType + "_点击");
                }
            }
        }
    }


    private void setupPreview() {
        // Posted so the code runs after layout, when getWidth and getHeight return real sizes
        // instead of 0.
        tvvContent.post(() -> {
            // Guards against the runnable running after unbind has set the bound views to null.
            if (tvvContent == null) {
                return;
            }
            // The available width leaves out a 40dp margin before it is compared with the 9:16
            // target.
            int preWidth = tvvContent.getWidth() - DisplayUtils.dpToPx(40.0F);
            int preHeight = tvvContent.getHeight();

            int displayWidth, displayHeight;

            final float maxRatio = 9f / 16f;
            // Both branches give a 9:16 box. If the area is narrower than 9:16, the width comes
            // from the screen: 1080px minus 40dp (120px at 3x) gives 960 wide and 1706 high.
            // Otherwise the view height is kept: a 900x1500 area keeps 1500 high and becomes 843
            // wide.
            if ((float) preWidth / preHeight < maxRatio) {
                displayWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(40.0F);
                displayHeight = (int) (displayWidth / maxRatio);
            } else {
                displayHeight = tvvContent.getHeight();
                displayWidth = (int) (displayHeight * maxRatio);
            }

            if (isVideo) {
                // 视频
                ViewGroup.LayoutParams lp2 = tvvContent.getLayoutParams();
                lp2.width = displayWidth;
                lp2.height = displayHeight;
                tvvContent.setLayoutParams(lp2);
                tvvContent.setVisibility(View.VISIBLE);
                tvvContent.setVideoPath(resultPath);
                tvvContent.setOpaque(false);
                tvvContent.setShouldRequestAudioFocus(true);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener, and the completion listener would otherwise restart
                // playback.
                tvvContent.setOnErrorListener((mp, what, extra) -> {
                    tvvContent.stopPlayback();
                    return true;
                });
                // Restarting on completion makes the preview loop.
                tvvContent.setOnCompletionListener(mp -> {
                    if (mp != null) {
                        mp.start();
                    }
                });
                // Starts playback as soon as the file is prepared, with no tap needed.
                tvvContent.setOnPreparedListener(mp -> {
                    if (mp != null) {
                        mp.start();
                    }
                });
            } else {
                ViewGroup.LayoutParams lp1 = ivContent.getLayoutParams();
                lp1.width = displayWidth;
                lp1.height = displayHeight;
                ivContent.setLayoutParams(lp1);
                ivContent.setVisibility(View.VISIBLE);
                Glide.with(this).load(resultPath).into(ivContent);
            }

            // 检查跳转到评分页面
            RateUsDialog.showIfNeeded(this);

            // The rate dialog is offered to every user, while the popup ad is offered only to
            // users without paid access, and only after the preview has been laid out.
            if (!DataManager.getInstance().hasPaidAccess()) {
                showInterstitialAd();
            }
        });
    }


    private void readIntentExtras() {
        // Each extra falls back to a default when absent: not a video, duration 0, editType 0
        // (template), and null path and origin.
        isVideo = getIntent().getBooleanExtra("isVideo", false);
        videoDuration = getIntent().getLongExtra("videoDuration", 0);
        resultPath = getIntent().getStringExtra("resultPath");
        editType = getIntent().getIntExtra("editType", 0);
        enterFrom = getIntent().getStringExtra("enterFrom");
        // Uses the same origin and editType rules as trackClick, but logs the entry events instead
        // of click events.
        if (editType != 1) {
            // 各种来源
            if (ENTER_FROM_STATIC.equals(enterFrom)) {
                // 静态模板来源
                if (editType == 0) {
                    Analytics.logEditPageEvent("静态模板_进入完成页");
                } else if (editType == 2) {
                    Analytics.logEditPageEvent("添加_静态模板_进入完成页");
                }
            } else if (ENTER_FROM_DYNAMIC.equals(this.enterFrom)) {
                // 动态模板来源
                if (editType == 0) {
                    Analytics.logEditPageEvent("动态模板_进入完成页");
                } else if (editType == 2) {
                    Analytics.logEditPageEvent("添加_动态模板_进入完成页");
                }
            }
        }
    }

    /**
     * Every button goes to onClick, which dispatches on the view id.
     */
    private void bindClickListeners() {
        ivBack.setOnClickListener(this);
        ivHome.setOnClickListener(this);
        ivInstagram.setOnClickListener(this);
        ivFacebook.setOnClickListener(this);
        ivSnapchat.setOnClickListener(this);
        ivWhatapp.setOnClickListener(this);
        ivSave.setOnClickListener(this);
        ivEtc.setOnClickListener(this);
        rlBilling.setOnClickListener(this);

        setupPreview();
    }


    // 展示插屏广告
    private void showInterstitialAd() {
        // The ad shows only on odd counts from 3 upward: counts 3, 5 and 7 show it, while 1, 2 and
        // 4 do not.
        int times = DataManager.getInstance().getDynamicSaveCount();
        if (times >= 3 && times % 2 == 1) {
            AdManager.getInstance().showPopupAd(advertisePlugin);
        }
    }


    /*---------------------------------share and save-----------------------------*/
    private String getSavedImagePath() {
        // With scoped storage, a new gallery entry is inserted and the file is copied into its
        // Uri, and the Uri string is returned. Otherwise the file is copied to a new file path and
        // that path is returned. Null means the copy failed or threw.
        String newImagePath = null;
        if (StorageUtils.canUseScopedStorage()) {
            try {
                Uri uri = StoragePaths2.insertImageToGallery(this);
                if (FileUtil.copyFileToUri(resultPath, uri)) {
                    newImagePath = uri.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            newImagePath = StoragePaths2.getInstance().newStoryImagePath();
            if (!FileUtil.copyFile(resultPath, newImagePath)) {
                newImagePath = null;
            }
        }
        return newImagePath;
    }

    /**
     * The copy runs on a background thread, and the toast and media scan run on the main thread.
     * When feedback is false, the scan still runs but no success toast appears; both callers shown
     * pass true.
     */
    private void saveToAlbum(boolean feedback) {
        ThreadUtil.runInBackground(() -> {
            final String newImagePath;
            if (isVideo) {
                newImagePath = getSavedVideoPath();
            } else {
                newImagePath = getSavedImagePath();
            }
            // A null from either helper means nothing was saved, so no scan is requested.
            if (newImagePath == null) {
                onSaveFailed();
                return;
            }

            // Skips posting any UI work once the activity is finishing or gone.
            if (isDestroyed() || isFinishing()) {
                return;
            }

            ThreadUtil.runOnMainThread(() -> {
                if (feedback) {
                    onSaveSucceeded();
                }
                notifyGallery(newImagePath);
            });
        });
    }

    /**
     * Mirrors getSavedImagePath for video, but inserts a video entry that carries the duration and
     * uses FileUtils.copyToUri for the scoped copy.
     */
    private String getSavedVideoPath() {
        String newVideoPath = null;
        if (StorageUtils.canUseScopedStorage()) {
            try {
                Uri uri = StoragePaths2.insertVideoToGallery(this, videoDuration / 1000);
                if (FileUtils.copyToUri(resultPath, uri)) {
                    newVideoPath = uri.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            newVideoPath = StoragePaths2.getInstance().newStoryVideoPath();
            if (!FileUtil.copyFile(resultPath, newVideoPath)) {
                newVideoPath = null;
            }
        }
        return newVideoPath;
    }

    /**
     * Shares the temporary result file, not the gallery copy.
     */
    private void shareTo(ShareHelper.SharePlatform platform) {
        if (isVideo) {
            shareHelper.shareVideoToPlatform(resultPath, platform);
        } else {
            shareHelper.shareImageToPlatform(resultPath, platform);
        }
    }

    private void onSaveFailed() {
        ToastUtils.showToast("Insta Story Art: Saved Failed");
    }

    private void onSaveSucceeded() {
        ToastUtils.showToast("Insta Story Art: Saved Successfully");
    }

    /**
     * Receives either a plain file path or a content Uri string, depending on which branch of the
     * save helpers produced it.
     */
    private void notifyGallery(final String imagePath) {
        StoragePaths2.scanMediaFile(AppContextHolder.context, imagePath);
    }

    /*----------------------------------------------------------------------------------*/

    @Override
    public void onBackPressed() {
        // Back and the on-screen back arrow both return RESULT_CANCELED, while home returns
        // RESULT_OK, so the caller can tell them apart.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.iv_home:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.iv_instagram:
                shareTo(ShareHelper.SharePlatform.INSTAGRAM);
                // 分享instagram
                trackClick("Instagram");
                break;
            case R.id.iv_facebook:
                shareTo(ShareHelper.SharePlatform.FACEBOOK);
                // 分享FACEBOOK
                trackClick("Facebook");
                break;
            case R.id.iv_snapchat:
                shareTo(ShareHelper.SharePlatform.SNAPCHAT);
                // 分享SNAPCHAT
                trackClick("Snapchat");
                break;
            case R.id.iv_whatapp:
                shareTo(ShareHelper.SharePlatform.WHATAPP);
                // 分享WHATSAPP
                trackClick("Whatsapp");
                break;
            case R.id.iv_save:
                // Runs the same background save as onCreate again, so each tap copies the result
                // to the gallery once more.
                saveToAlbum(true);
                // 保存到相册
                trackClick("保存");
                break;
            case R.id.iv_etc:
                // Only the first tap after each resume opens the share sheet and logs "Share".
                if (!etcClicked) {
                    etcClicked = true;
                    if (isVideo) {
                        shareHelper.shareVideo(resultPath);
                    } else {
                        shareHelper.shareImage(resultPath);
                    }
                    // 分享OTHER
                    trackClick("Share");
                }
                break;
            case R.id.rl_billing:
                // The "enterFrom" extra tells the billing screen that it was opened from this
                // page.
                Intent intent = new Intent(this, BllV4Activity.class);
                intent.putExtra("enterFrom", "enter_from_save_success");
                startActivity(intent);
                break;
        }
    }
}
