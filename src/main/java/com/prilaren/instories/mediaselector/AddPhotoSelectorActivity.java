/*
 * Lets the user pick photos, videos or audio from device folders, capture new ones with the camera
 * or recorder, or choose a highlight background, and hands the picks back through onResult or a
 * template screen. Storage permission gates readLocalMedia, whose loader fills the grid adapter
 * and the folder popup. Grid taps pass through canAddMedia into the horizontal selected strip,
 * whose slots can hold nulls, and selection changes refresh the "Add (n)" and "n of max selected"
 * labels. Camera and recorder launches share request code 909 and the inherited cameraPath, which
 * onActivityResult reads back. An audio preview dialog shares one MediaPlayer with a handler that
 * polls progress every 200 ms; onDestroy releases it and removes the RxBus and EventBus
 * registrations made in onCreate.
 */
package com.prilaren.instories.mediaselector;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.ShowMediaNumTemplateActivity;
import com.prilaren.instories.configmodel.HighlightBackGroup;
import com.prilaren.instories.configmodel.HighlightBackImg;
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.dialog.TipsDialog;
import com.prilaren.instories.event.ScaleTask;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.ResManager;
import com.prilaren.instories.manager.SelectedMedia;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.mediaselector.adapter.AddPhotoGridAdapter;
import com.prilaren.instories.mediaselector.adapter.AddPhotoSelectedAdapter;
import com.prilaren.instories.mediaselector.adapter.HighlightBackListAdapter;
import com.prilaren.instories.mediaselector.adapter.PictureAlbumDirectoryAdapter;
import com.prilaren.instories.mediaselector.config.PictureMimeType;
import com.prilaren.instories.mediaselector.config.PictureSelectionConfig;
import com.prilaren.instories.mediaselector.decoration.GridSpacingItemDecoration;
import com.prilaren.instories.mediaselector.dialog.AudioPlayerDialog;
import com.prilaren.instories.mediaselector.entity.EventEntity;
import com.prilaren.instories.mediaselector.entity.LocalMedia;
import com.prilaren.instories.mediaselector.entity.LocalMediaFolder;
import com.prilaren.instories.mediaselector.model.LocalMediaLoader;
import com.prilaren.instories.mediaselector.permissions.PermissionRequester;
import com.prilaren.instories.mediaselector.rxbus2.RxBus;
import com.prilaren.instories.mediaselector.session.MediaSelectorSession;
import com.prilaren.instories.mediaselector.tools.CameraAvailability;
import com.prilaren.instories.mediaselector.tools.CaptureFileFactory;
import com.prilaren.instories.mediaselector.tools.DensityUtil;
import com.prilaren.instories.mediaselector.tools.ImageLoadUtils;
import com.prilaren.instories.mediaselector.tools.TimeFormatUtils;
import com.prilaren.instories.mediaselector.tools.IntentUtils;
import com.prilaren.instories.mediaselector.widget.FolderPopWindow;
import com.prilaren.instories.mediaselector.widget.PhotoPopupWindow;
import com.prilaren.instories.util.StatusBarHelper;
import com.prilaren.instories.util.StorageUtils;
import com.prilaren.instories.util.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddPhotoSelectorActivity extends PictureBaseActivity implements
        View.OnClickListener,
        PictureAlbumDirectoryAdapter.AlbumItemClickListener,
        AddPhotoGridAdapter.OnPhotoSelectListener,
        PhotoPopupWindow.OnItemClickListener,
        AddPhotoSelectedAdapter.OnSelectedListChangeListener {

    private static final String TAG = PictureSelectorActivity.class.getSimpleName();
    /**
     * Message codes for messageHandler: MSG_INIT_DATA shows the loading dialog before the media
     * scan, and MSG_UPDATE_LIST dismisses it once loadComplete has filled the grid.
     */
    private static final int MSG_INIT_DATA = 0;
    private static final int MSG_UPDATE_LIST = 1;

    private ImageView pictureLeftBack;
    private ImageView unfoldButton;
    //标题布局
    private RelativeLayout titleLayout;
    //顶部的标题
    private TextView titleView;
    //取消按钮
    private TextView rightView;

    private TextView addPictureView;
    //media列表
    private RecyclerView pictureRecycler;
    //media适配器
    private AddPhotoGridAdapter gridAdapter;
    //数据加载提示view
    private TextView emptyView;
    /**
     * Audio dialog views, looked up again each time showAudioDialog builds a new dialog, so they
     * point at the latest dialog and are null before the first one is shown.
     */
    private TextView playPauseView, stopView, quitView, musicStatusView, musicTotalView, musicTimeView;

    //数据源
    private List<LocalMedia> mediaList = new ArrayList<>();
    private List<LocalMediaFolder> folderList = new ArrayList<>();

    private Animation animation = null;
    private PermissionRequester permissionHelper;
    private FolderPopWindow folderPopWindow;
    private PhotoPopupWindow photoPopupWindow;
    /**
     * Built in initView from the config's media type, GIF flag and video duration bounds.
     */
    private LocalMediaLoader mediaLoader;
    private boolean hasMediaSelected = false;
    private MediaPlayer mediaPlayer;
    private SeekBar progressSeekBar;
    /**
     * DismissListener reads this field to dismiss the dialog it is attached to.
     */
    AudioPlayerDialog audioDialog;
    private int audioDialogType;
    private TextView canNotFindView;
    private RelativeLayout selectedLayout;
    private TextView selectedCountView;
    private TextView clearView;
    private RecyclerView selectedRecycler;
    private AddPhotoSelectedAdapter selectedAdapter;

    /**
     * Taken from the "hasSelect" intent extra; when true, the selected strip starts from
     * SelectedMedia's list instead of SelectionCache's.
     */
    private boolean hasPreselected;

    //背景入口
    private LinearLayout albumButton;
    private LinearLayout backgroundButton;
    private RelativeLayout backgroundView;
    private ImageView backButton;
    private RecyclerView backgroundRecycler;
    private ImageView albumIcon;
    private ImageView backgroundIcon;
    private TextView albumText;
    private TextView backgroundText;
    private LinearLayout bottomLayout;
    private View lineView;

    private HighlightBackListAdapter backgroundAdapter;
    /**
     * Background images collected in initBackgroundView; the background adapter is built over this
     * same list.
     */
    List<HighlightBackImg> backImgs = new ArrayList<>();

    /**
     * Set once updatePlayerUi first posts progressRunnable, so later play/pause toggles do not
     * start a second polling chain.
     */
    private boolean isProgressUpdating = false;
    /**
     * Last background tapped, kept so that a later download event for its original file can
     * complete the selection.
     */
    private HighlightBackImg selectedBackImg;

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_INIT_DATA:
                    showLoadingDialog();
                    break;
                case MSG_UPDATE_LIST:
                    dismissLoadingDialog();
                    break;
            }

        }
    };

    /**
     * Builds a fresh audio dialog for audioPath, binds its views to the shared fields and starts
     * playback through preparePlayer; all three buttons get their own PlaybackControlListener,
     * which dispatches on the clicked view's id.
     */
    private void showAudioDialog(final String audioPath) {
        audioDialog = new AudioPlayerDialog(context, -1, audioDialogType, R.layout.picture_audio_dialog, R.style.Theme_dialog);
        audioDialog.getWindow().setWindowAnimations(R.style.Dialog_Audio_StyleAnim);
        musicStatusView = audioDialog.findViewById(R.id.tv_musicStatus);
        musicTimeView = audioDialog.findViewById(R.id.tv_musicTime);
        progressSeekBar = audioDialog.findViewById(R.id.musicSeekBar);
        musicTotalView = audioDialog.findViewById(R.id.tv_musicTotal);
        playPauseView = audioDialog.findViewById(R.id.tv_PlayPause);
        stopView = audioDialog.findViewById(R.id.tv_Stop);
        quitView = audioDialog.findViewById(R.id.tv_Quit);
        // Preparation is posted rather than run inline, so it runs after show() below has been
        // called in this same main-thread pass.
        progressHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                preparePlayer(audioPath);
            }
        }, 30);
        // 播放暂停
        playPauseView.setOnClickListener(new PlaybackControlListener(audioPath));
        // 停止播放
        stopView.setOnClickListener(new PlaybackControlListener(audioPath));
        //退出
        quitView.setOnClickListener(new PlaybackControlListener(audioPath));

        //滑动进度条
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Closing the dialog by any route stops polling and resets the player through
        // DismissListener.
        audioDialog.setOnDismissListener(new DismissListener(this, audioPath));
        // If no player exists yet, the runnable returns without reposting itself, and
        // updatePlayerUi starts the chain again after preparation.
        progressHandler.post(progressRunnable);
        audioDialog.show();
    }

    /**
     * Called from onResume, so the full-screen state is reapplied whenever the activity returns to
     * the foreground; on KitKat and later both bars are hidden and a swipe reveals them only
     * briefly.
     */
    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Sets up the background tab, which runs only when config.bgJsonName is set, and fills
     * backImgs. It adds the group named by bgJsonName first, then the groups of other templates
     * whose bgFilePath differs, ignoring case, and that are either free (empty productIdentifier)
     * or a product DataManager reports as VIP. Example: templates with paths A (equal to
     * bgJsonName), B free and C tied to a non-VIP product yield the images of A, then those of B.
     */
    private void initBackgroundView() {
        //初始化背景入口
        backgroundView = findViewById(R.id.background_view);
        backButton = findViewById(R.id.back_btn);
        backgroundRecycler = findViewById(R.id.background_recycler);
        backgroundButton = findViewById(R.id.background_btn);
        albumButton = findViewById(R.id.album_btn);
        albumIcon = findViewById(R.id.album_icon);
        backgroundIcon = findViewById(R.id.background_icon);
        albumText = findViewById(R.id.album_text);
        backgroundText = findViewById(R.id.background_text);
        albumButton.setOnClickListener(this);
        backgroundButton.setOnClickListener(this);
        backgroundView.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // The album tab starts active, with a black label and a selected icon, and the background
        // panel hidden.
        albumText.setTextColor(Color.parseColor("#ff000000"));
        albumIcon.setSelected(true);
        backgroundView.setVisibility(View.INVISIBLE);

        String bgJsonName = config.bgJsonName;
        if (!TextUtils.isEmpty(bgJsonName)) {
            HighlightBackGroup group =
                    TemplateManager.getInstance().getHighlightBackGroup(bgJsonName);
            if (group != null && group.backImgs != null) {
                backImgs.addAll(group.backImgs);
            }

            for (TemplateGroup t : TemplateManager.getInstance().getTemplateGroups()) {
                // Templates without a background file contribute nothing.
                if (t.bgFilePath == null) {
                    continue;
                }

                // Skips the group already added above, so its images are not listed twice.
                if (t.bgFilePath.equalsIgnoreCase(bgJsonName)) {
                    continue;
                }

                if (TextUtils.isEmpty(t.productIdentifier)) {
                    HighlightBackGroup g2 = TemplateManager.getInstance().getHighlightBackGroup(t.bgFilePath);
                    if (g2 != null && g2.backImgs != null) {
                        backImgs.addAll(g2.backImgs);
                    }
                } else if (DataManager.getInstance().isVipProduct(t.productIdentifier)) {
                    HighlightBackGroup g2 = TemplateManager.getInstance().getHighlightBackGroup(t.bgFilePath);
                    if (g2 != null && g2.backImgs != null) {
                        backImgs.addAll(g2.backImgs);
                    }
                }
            }
        }

        // A tap goes to selectBackImg, where used decides whether the background is returned at
        // once.
        backgroundAdapter = new HighlightBackListAdapter(this, backImgs,
                new HighlightBackListAdapter.OnBackSelectListener() {

                    @Override
                    public void onBackSelected(HighlightBackImg highlightBackImg, boolean used) {
                        selectBackImg(highlightBackImg, used);
                    }
                });
        backgroundRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        backgroundRecycler.setAdapter(backgroundAdapter);
    }

    /**
     * Replaces any earlier player with a new looping one for audioPath, prepares it synchronously,
     * then toggles it into playback through updatePlayerUi; on a bad path the exception is printed
     * and the UI is left unchanged.
     */
    private void preparePlayer(String audioPath) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(audioPath);
            mediaPlayer.prepare();
            mediaPlayer.setLooping(true);
            updatePlayerUi();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public, together with progressRunnable, because DismissListener removes the polling callback
     * from outside this class.
     */
    public Handler progressHandler = new Handler();
    /**
     * Every 200 ms copies the player's position and duration into the time labels and seek bar.
     * The chain ends once mediaPlayer is null, and an exception also ends it because the repost is
     * then skipped.
     */
    public Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (mediaPlayer != null) {
                    musicTimeView.setText(TimeFormatUtils.formatDuration(mediaPlayer.getCurrentPosition()));
                    progressSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                    progressSeekBar.setMax(mediaPlayer.getDuration());
                    musicTotalView.setText(TimeFormatUtils.formatDuration(mediaPlayer.getDuration()));
                    progressHandler.postDelayed(progressRunnable, 200);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Binds the multi-select layout: folder popup, media grid, selected strip and count labels. It
     * also requests storage read permission, and a grant starts the media scan. It needs
     * permissionHelper from onCreate, and it creates gridAdapter and selectedAdapter, which later
     * callbacks and onSaveInstanceState use.
     */
    private void initView(Bundle savedInstanceState) {
        titleLayout = findViewById(R.id.rl_picture_title);
        pictureLeftBack = findViewById(R.id.picture_left_back);
        titleView = findViewById(R.id.picture_title);
        unfoldButton = findViewById(R.id.btn_unfold);
        addPictureView = findViewById(R.id.tv_add_picture);
        rightView = findViewById(R.id.picture_right);
        pictureRecycler = findViewById(R.id.picture_recycler);
        emptyView = findViewById(R.id.tv_empty);
        canNotFindView = findViewById(R.id.tv_can_not_find);
        bottomLayout = findViewById(R.id.rl_bottom);
        lineView = findViewById(R.id.line);

        selectedLayout = findViewById(R.id.rl_picture_selected);
        selectedCountView = findViewById(R.id.tv_num_of_selected);
        clearView = findViewById(R.id.tv_clear);
        selectedRecycler = findViewById(R.id.rv_picture_selected);
        // The camera/video choice popup is created only for the ofAll() type; openCamera falls
        // back to an image capture when it is null.
        if (config.mimeType == PictureMimeType.ofAll()) {
            photoPopupWindow = new PhotoPopupWindow(AddPhotoSelectorActivity.this);
            photoPopupWindow.setOnItemClickListener(AddPhotoSelectorActivity.this);
        }

        pictureLeftBack.setOnClickListener(this);
        rightView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        unfoldButton.setOnClickListener(this);
        addPictureView.setOnClickListener(this);
        canNotFindView.setOnClickListener(this);

        selectedLayout.setOnClickListener(this);
        clearView.setOnClickListener(this);

        String title = getString(config.mimeType == PictureMimeType.ofAudio()
                ? R.string.picture_all_audio
                : R.string.picture_camera_roll);
        titleView.setText(title);
        folderPopWindow = new FolderPopWindow(this, config.mimeType);
        folderPopWindow.setPictureTitleView(titleView);
        folderPopWindow.setOnItemClickListener(this);
        // The Add button, hidden when the popup opened, comes back only if at least one non-null
        // item is selected; with none selected it stays hidden.
        folderPopWindow.setOnDismissListener(() -> {
            unfoldButton.setSelected(false);
            List<LocalMedia> selectedMedias = selectedAdapter.getNonNullMedia();
            if (gridAdapter != null) {
                if (selectedMedias.size() > 0) {
                    addPictureView.setText("Add (" + selectedMedias.size() + ")");
                    addPictureView.setVisibility(View.VISIBLE);
                }
            }
        });
        pictureRecycler.setHasFixedSize(true);
        // Cells are spaced 2 dp apart across config.imageSpanCount columns; the decoration and the
        // layout manager use the same count.
        pictureRecycler.addItemDecoration(new GridSpacingItemDecoration(config.imageSpanCount,
                DensityUtil.dpToPx(this, 2), false));
        pictureRecycler.setLayoutManager(new GridLayoutManager(this, config.imageSpanCount));
        ((SimpleItemAnimator) pictureRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        mediaLoader = new LocalMediaLoader(this, config.mimeType, config.isGif, config.videoMaxSecond, config.videoMinSecond);
        // The loading message and the scan start only on a grant; a denial shows a toast and
        // leaves the grid empty.
        permissionHelper.request(Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean aBoolean) {
                if (aBoolean) {
                    messageHandler.sendEmptyMessage(MSG_INIT_DATA);
                    readLocalMedia();
                } else {
                    ToastUtils.showToast(getString(R.string.picture_jurisdiction));
                }
            }


            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });

        emptyView.setText(config.mimeType == PictureMimeType.ofAudio()
                ? getString(R.string.picture_audio_empty)
                : getString(R.string.picture_empty));
        ImageLoadUtils.updateEmptyView(emptyView, config.mimeType);

        // On recreation, the selection written by onSaveInstanceState is read back.
        if (savedInstanceState != null) {
            selectionMedias = PictureSelector.obtainSelectorList(savedInstanceState);
        }
        // The grid starts empty and is filled by readLocalMedia's callback; its clicks come back
        // through onPhotoClick.
        gridAdapter = new AddPhotoGridAdapter(context, config);
        gridAdapter.setOnPhotoSelectChangedListener(this);
        pictureRecycler.setAdapter(gridAdapter);

        // The strip starts from the cached media list, or from SelectedMedia's list when the
        // caller passed hasSelect.
        selectedAdapter = new AddPhotoSelectedAdapter(this, SelectionCache.getInstance().getMedias(), config);
        if (hasPreselected) selectedAdapter.setMediaList(SelectedMedia.getInstance().getSelected());
        selectedRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectedRecycler.setAdapter(selectedAdapter);
        selectedAdapter.setListChangeListener(this);

        // isCamera is narrowed to whether the initial folder title names a camera folder, and
        // onItemClick(String, List) combines it with each chosen folder.
        String currentDirectory = titleView.getText().toString().trim();
        if (config.isCamera) {
            config.isCamera = ImageLoadUtils.isCameraFolder(currentDirectory);
        }

        // Without a background JSON name, the album/background tab bar and its divider are hidden.
        if (TextUtils.isEmpty(config.bgJsonName)) {
            bottomLayout.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }

        // Counts only non-null slots: for example, 2 filled slots out of 5 with maxSelectNum 9
        // show "Add (2)" and "2 of 9 selected".
        List<LocalMedia> selectedMedias = selectedAdapter.getNonNullMedia();
        addPictureView.setText("Add (" + selectedMedias.size() + ")");
        addPictureView.setVisibility(View.VISIBLE);
        selectedCountView.setText(selectedMedias.size() + " of " + config.maxSelectNum + " selected");
        selectedLayout.setVisibility(View.VISIBLE);
        // The "can not find" tip link is shown only on Android R and later.
        boolean showCanNotFindView = StorageUtils.isAndroidROrLater();
        if (showCanNotFindView) {
            canNotFindView.setVisibility(View.VISIBLE);
        } else {
            canNotFindView.setVisibility(View.GONE);
        }

    }

    /**
     * Returns false with a toast when adding media would break the video limits, and true
     * otherwise. Any media whose isPictureType code is not 2 passes at once; code 2 is the case
     * whose width and height are read as video metadata here.
     */
    private boolean canAddMedia(LocalMedia media) {
        int mediaType = PictureMimeType.isPictureType(media.getPictureType());
        if (mediaType == 2) {
            int videoTotalCount = 0;
            int videoTotalCount1080P = 0;
            int videoTotalCount720P = 0;
            // Counts the strip's existing type-2 items and how many reach 1280 or 1920 pixels on
            // either side; a 1920x1080 clip counts toward both the 720P and the 1080P tally. An
            // item whose metadata cannot be read still counts in videoTotalCount but in neither
            // resolution tally.
            for (LocalMedia selectedMedia : selectedAdapter.getMediaExceptSelected()) {
                int selectedMediaType = PictureMimeType.isPictureType(selectedMedia.getPictureType());
                if (selectedMediaType == 2) {
                    videoTotalCount++;
                    try {
                        MediaMetadataRetriever retr = new MediaMetadataRetriever();
                        retr.setDataSource(selectedMedia.getPath());
                        String wStr = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        String hStr = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        int width = Integer.valueOf(wStr);
                        int height = Integer.valueOf(hStr);
                        retr.release();
                        if (width >= 1280 || height >= 1280) {
                            videoTotalCount720P++;
                        }
                        if (width >= 1920 || height >= 1920) {
                            videoTotalCount1080P++;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Runs only when the template manager limits resolution. Example: with one 1920x1080
            // video already in the strip, a new 1080x1920 clip is refused; with two 1280x720
            // clips, any new clip of 1280 or more on a side is refused. Unreadable metadata skips
            // this check.
            if (TemplateManager.getInstance().isVideoResolutionLimited()) {
                try {
                    MediaMetadataRetriever retr = new MediaMetadataRetriever();
                    retr.setDataSource(media.getPath());
                    String wStr = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    String hStr = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    int width = Integer.valueOf(wStr);
                    int height = Integer.valueOf(hStr);
                    retr.release();

                    if (((width >= 1920 || height >= 1920) && videoTotalCount1080P >= 1) ||
                            ((width >= 1280 || height >= 1280) && videoTotalCount720P >= 2)) {
                        ToastUtils.showToast("You can add one 1080P video at most.You can add two 720P videos at most.");
                        return false;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Below Lollipop, any second video is refused; otherwise reaching exactly maxVideoNum
            // refuses the next one, e.g. with maxVideoNum 3 and three videos already in the strip.
            if (videoTotalCount >= 1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                ToastUtils.showToast(getString(R.string.fail_add_tip_new));
                return false;
            } else if (videoTotalCount == config.maxVideoNum) {
                ToastUtils.showToast("You can add no more than " + config.maxVideoNum + " videos");
                return false;
            }
        }
        return true;
    }

    /**
     * Remembers the tapped background. When used is false it stops there, so a later download
     * event for the same file can finish the selection.
     */
    private void selectBackImg(HighlightBackImg highlightBackImg, boolean used) {
        selectedBackImg = highlightBackImg;
        if (!used) {
            return;
        }

        // Wraps the local file for the background's original name as a one-item image result and
        // finishes through onResult.
        LocalMedia m = new LocalMedia(ResManager.getInstance().getWidgetFile(highlightBackImg.original).getPath(),
                0, 4, "image/jpeg");
        List<LocalMedia> data = new ArrayList<>();
        data.add(m);
        onResult(data);
    }

    /**
     * From Android N on, returns a content URI through the FileProvider registered under the
     * package name plus ".provider", because file URIs cannot be handed to other apps there;
     * earlier versions get a plain file URI.
     */
    private Uri getFileUri(File file) {
        String authorities = getPackageName() + ".provider";
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                FileProvider.getUriForFile(context, authorities, file) : Uri.fromFile(file);
    }

    /**
     * 控制音频面板播放，暂停
     */
    private void updatePlayerUi() {
        // Syncs the seek bar, then flips the button and status labels according to the current
        // label and toggles playback. The label and the player state stay in step only while each
        // play/pause goes through here; Stop resets the label to play after rewinding.
        if (mediaPlayer != null) {
            progressSeekBar.setProgress(mediaPlayer.getCurrentPosition());
            progressSeekBar.setMax(mediaPlayer.getDuration());
        }
        if (playPauseView.getText().toString().equals(getString(R.string.picture_play_audio))) {
            playPauseView.setText(getString(R.string.picture_pause_audio));
            musicStatusView.setText(getString(R.string.picture_play_audio));
            playOrPause();
        } else {
            playPauseView.setText(getString(R.string.picture_play_audio));
            musicStatusView.setText(getString(R.string.picture_pause_audio));
            playOrPause();
        }
        if (!isProgressUpdating) {
            progressHandler.post(progressRunnable);
            isProgressUpdating = true;
        }
    }

    /**
     * Same labels as updateCountLabels, but counting only non-null slots, which is what matters
     * after Clear turns slots into nulls.
     */
    private void updateSelectedCount() {
        List<LocalMedia> selectedMedias = selectedAdapter.getNonNullMedia();
        addPictureView.setText("Add (" + selectedMedias.size() + ")");
        selectedCountView.setText(selectedMedias.size() + " of " + config.maxSelectNum + " selected");
    }

    /**
     * Adds the media at the given position to the selected list
     */
    @SuppressLint("SetTextI18n")
    public void onMediaItemSelected(List<LocalMedia> data, int position) {
        LocalMedia media = data.get(position);
        // A rejected media leaves the strip and the labels untouched.
        boolean canAddMedia = canAddMedia(media);
        if (!canAddMedia) {
            return;
        }

        // The strip replaces its selected slot with this media instead of appending, then scrolls
        // to that slot.
        if (selectedAdapter != null) {
            selectedAdapter.replaceSelected(media);
            selectedRecycler.scrollToPosition(selectedAdapter.getSelectedIndex());
        }
        updateSelectedCount();
    }

    /**
     * 音频播放
     */
    public void playOrPause() {
        // Toggles on the player's actual state, so the caller's labels decide only the text, not
        // whether playback starts or pauses.
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One instance per dialog button, each holding the same audioPath; the clicked view's id picks
     * the action.
     */
    public class PlaybackControlListener implements View.OnClickListener {
        private String audioPath;

        public PlaybackControlListener(String audioPath) {
            this.audioPath = audioPath;
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.tv_PlayPause) {
                updatePlayerUi();
            }
            // Stop rewinds to a prepared, paused state at position 0, and the button reads play
            // again.
            if (id == R.id.tv_Stop) {
                musicStatusView.setText(getString(R.string.picture_stop_audio));
                playPauseView.setText(getString(R.string.picture_play_audio));
                reloadAudio(audioPath);
            }
            // Stops polling, dismisses the dialog and resets the player 30 ms later; the dialog's
            // DismissListener then runs as well and schedules its own reset.
            if (id == R.id.tv_Quit) {
                progressHandler.removeCallbacks(progressRunnable);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reloadAudio(audioPath);
                    }
                }, 30);
                try {
                    if (audioDialog != null && audioDialog.isShowing()) {
                        audioDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取图片列表
     */
    protected void readLocalMedia() {
        mediaLoader.loadAllMedia(new LocalMediaLoader.LocalMediaLoadListener() {
            @Override
            public void loadComplete(List<LocalMediaFolder> folders) {
                // An empty scan leaves mediaList and folderList as they were.
                if (folders.size() > 0) {
                    folderList = folders;
                    LocalMediaFolder folder = folders.get(0);
                    folder.setChecked(true);
                    List<LocalMedia> medias = folder.getImages();
                    // The first folder replaces mediaList only when it is at least as long; for
                    // example, a scan of 40 items arriving after a capture made the list 41 keeps
                    // the 41. The popup is rebound only in that case.
                    if (medias.size() >= mediaList.size()) {
                        mediaList = medias;
                        folderPopWindow.bindFolder(folders);
                    }
                }
                if (gridAdapter != null) {
                    if (mediaList == null) {
                        mediaList = new ArrayList<>();
                    }
                    gridAdapter.setMedia(mediaList);
                    emptyView.setVisibility(mediaList.size() > 0 ? View.INVISIBLE : View.VISIBLE);
                }
                // Dismisses the loading dialog shown by MSG_INIT_DATA, whether or not anything was
                // found.
                messageHandler.sendEmptyMessage(MSG_UPDATE_LIST);
            }
        });
    }

    @SuppressLint("SetTextI18n")
    public void updateCountLabels(List<LocalMedia> medias) {
        addPictureView.setText("Add (" + medias.size() + ")");
        selectedCountView.setText(medias.size() + " of " + config.maxSelectNum + " selected");
    }

    /**
     * open Camera
     */
    public void openCamera() {
        // Does nothing while CameraAvailability reports busy, unless config.camera is set. The
        // switch on config.mimeType picks an image capture for 1, a video capture for 2 and a
        // recording for 3. For 0 it shows the choice popup if one was created, otherwise it takes
        // an image.
        if (CameraAvailability.isBusy() && !config.camera) {
            return;
        }
        switch (config.mimeType) {
            case 1:
                captureImage();
                break;
            case 2:
                captureVideo();
                break;
            case 0:
                if (photoPopupWindow != null) {
                    if (photoPopupWindow.isShowing()) {
                        photoPopupWindow.dismiss();
                    }
                    photoPopupWindow.showAsDropDown(titleLayout);
                } else {
                    captureImage();
                }
                break;
            case 3:
                recordAudio();
                break;
        }
    }

    /**
     * Call up the camera to take pictures
     */
    public void captureImage() {
        // Checks that some activity handles image capture and that IntentUtils finds a camera
        // component. It then points the output at a MediaStore URI when scoped storage is usable,
        // or at a new file otherwise. cameraPath is set after the launch and read back in
        // onActivityResult under code 909.
        Intent captureIntent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (captureIntent1.resolveActivity(getPackageManager()) != null) {
            ComponentName cameraComponent = IntentUtils.findCameraComponent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (cameraComponent == null) {
                ToastUtils.showLongToast("Camera not found");
                return;
            }

            Uri captureUri;
            File cameraFile = null;
            if (StorageUtils.canUseScopedStorage()) {
                captureUri = CaptureFileFactory.createMediaUri(this, 1);
            } else {
                cameraFile = CaptureFileFactory.createCameraFile(this, 1, null, ".JPEG");
                captureUri = IntentUtils.getUriForFile(this, cameraFile);
            }
            if (captureUri == null) {
                ToastUtils.showLongToast("File create failed");
                return;
            }

            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            captureIntent.setComponent(cameraComponent);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
            startActivityForResult(captureIntent, 909);

            cameraPath = cameraFile != null ? cameraFile.getPath()
                    : IntentUtils.getPathFromUri(this, captureUri);
        }
    }

    /**
     * Record the tone
     */
    public void recordAudio() {
        // Needs RECORD_AUDIO; on a grant it launches the system recorder under code 909, and
        // onActivityResult then takes the path from the returned intent instead of cameraPath.
        permissionHelper.request(Manifest.permission.RECORD_AUDIO).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean aBoolean) {
                if (aBoolean) {
                    Intent cameraIntent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
                    if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                        startActivityForResult(cameraIntent, 909);
                    }
                } else {
                    ToastUtils.showToast(getString(R.string.picture_audio));
                }
            }


            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * Call up the camera to record
     */
    public void captureVideo() {
        // Same flow as captureImage but for video, with config.recordVideoSecond passed as the
        // duration limit.
        Intent captureIntent1 = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (captureIntent1.resolveActivity(getPackageManager()) != null) {
            ComponentName cameraComponent = IntentUtils.findCameraComponent(MediaStore.ACTION_VIDEO_CAPTURE);
            if (cameraComponent == null) {
                ToastUtils.showLongToast("Camera not found");
                return;
            }

            Uri captureUri;
            File cameraFile = null;
            if (StorageUtils.canUseScopedStorage()) {
                captureUri = CaptureFileFactory.createMediaUri(this, 2);
            } else {
                cameraFile = CaptureFileFactory.createCameraFile(this, 2, null, ".JPEG");
                captureUri = IntentUtils.getUriForFile(this, cameraFile);
            }
            if (captureUri == null) {
                ToastUtils.showLongToast("File create failed");
                return;
            }

            Intent captureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            captureIntent.setComponent(cameraComponent);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
            captureIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, config.recordVideoSecond);
            startActivityForResult(captureIntent, 909);

            cameraPath = cameraFile != null ? cameraFile.getPath()
                    : IntentUtils.getPathFromUri(this, captureUri);
        }
    }

    /**
     * reload the audio
     */
    public void reloadAudio(String audioPath) {
        // Brings the existing player back to a prepared state at position 0 without starting it;
        // with no player it does nothing.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.setDataSource(audioPath);
                mediaPlayer.prepare();
                mediaPlayer.seekTo(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPhotoClick(LocalMedia media, int position) {
        // The position is resolved against the grid's current list, so the folder on screen
        // decides which media is added.
        onMediaItemSelected(gridAdapter.getMedia(), position);
    }


    @Override
    public void onSelectChanged(List<LocalMedia> medias) {
        // Replaces the strip contents with the adapter's list and scrolls to its last entry.
        if (selectedAdapter != null) {
            selectedAdapter.setMediaList(medias);
            selectedRecycler.scrollToPosition(medias.size() - 1);
        }
        updateCountLabels(medias);
    }

    @Override
    public void onListChanged(List<LocalMedia> medias) {
        updateCountLabels(medias);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity media) {
        // Event 2771 delivers media to return, and an empty list is ignored. Event 2774 records
        // whether its list is non-empty and refreshes the grid cell at the event's position.
        switch (media.what) {
            case 2771:
                List<LocalMedia> selectFromMultiCutForMpeg =
                        media.medias;
                if (selectFromMultiCutForMpeg.size() > 0) {
                    // Only the first item's type decides, so a list whose first item is an image
                    // is compressed as a whole when config.isCompress is set.
                    String pictureType = selectFromMultiCutForMpeg.get(0).getPictureType();
                    if (config.isCompress && pictureType.startsWith("image")) {
                        compressImage(selectFromMultiCutForMpeg);
                    } else {
                        onResult(selectFromMultiCutForMpeg);
                    }
                }
                break;
            case 2774:
                hasMediaSelected = media.medias.size() > 0;
                int position = media.position;
                gridAdapter.notifyItemChanged(position);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            List<LocalMedia> localMediaList = new ArrayList<>();
            switch (requestCode) {
                case 909:
                    // For recordings the path comes from the result intent; captures use the
                    // cameraPath stored when the request was sent.
                    if (config.mimeType == PictureMimeType.ofAudio()) {
                        cameraPath = getAudioPath(data);
                    }
                    File cameraFile = new File(cameraPath);
                    // Asks the media scanner to index the new file so later gallery queries
                    // include it.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(cameraFile)));
                    String mimeType = PictureMimeType.fileToType(cameraFile);
                    if (config.mimeType != PictureMimeType.ofAudio()) {
                        // Every non-audio capture is rotated by the EXIF degree read from the
                        // file.
                        rotateImage(CaptureFileFactory.readPictureDegree(cameraFile.getAbsolutePath()), cameraFile);
                    }
                    LocalMedia media = new LocalMedia();
                    media.setPath(cameraPath);
                    boolean eqVideo = mimeType.startsWith("video");
                    // Duration is read for videos, and for audio in any case; the stored type is
                    // then rebuilt from the path.
                    int duration = eqVideo ? PictureMimeType.getLocalVideoDuration(cameraPath) : 0;
                    if (config.mimeType == PictureMimeType.ofAudio()) {
                        duration = PictureMimeType.getLocalVideoDuration(cameraPath);
                        mimeType = "audio/mpeg";
                    } else {
                        mimeType = eqVideo ? PictureMimeType.createVideoType(cameraPath) : PictureMimeType.createImageType(cameraPath);
                    }
                    media.setPictureType(mimeType);
                    media.setDuration(duration);
                    media.setMimeType(config.mimeType);
                    localMediaList.add(media);
                    // In single-selection or camera-only mode the capture is returned at once.
                    // Otherwise it is prepended to the grid list.
                    if (config.selectionMode == 1 || config.camera) {
                        onResult(localMediaList);
                    } else {
                        mediaList.add(0, media);
                        gridAdapter.setMedia(mediaList);
                    }
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            if (config.camera) {
                closeActivity();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeActivity();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.picture_left_back
                || id == R.id.picture_right
                || id == R.id.back_btn) {
            // Back first closes an open folder popup, and only a second press leaves the screen.
            if (folderPopWindow.isShowing()) {
                folderPopWindow.dismiss();
            } else {
                closeActivity();
            }
        }
        if (id == R.id.picture_title
                || id == R.id.btn_unfold) {
            if (folderPopWindow.isShowing()) {
                folderPopWindow.dismiss();
            } else {
                // The folder popup opens only once media has loaded; opening it hides the Add
                // button until the popup's dismiss listener shows it again.
                if (mediaList != null && mediaList.size() > 0) {
                    unfoldButton.setSelected(true);
                    addPictureView.setVisibility(View.INVISIBLE);
                    folderPopWindow.showAsDropDown(titleLayout);
                }
            }
        }
        if (id == R.id.album_btn) {
            // Switching tabs only shows or hides the background panel and swaps black and grey on
            // the two labels and icons.
            backgroundView.setVisibility(View.INVISIBLE);
            albumIcon.setSelected(true);
            albumText.setTextColor(Color.parseColor("#ff000000"));
            backgroundIcon.setSelected(false);
            backgroundText.setTextColor(Color.parseColor("#ff999999"));
        }
        if (id == R.id.background_btn) {
            backgroundView.setVisibility(View.VISIBLE);
            albumIcon.setSelected(false);
            albumText.setTextColor(Color.parseColor("#ff999999"));
            backgroundIcon.setSelected(true);
            backgroundText.setTextColor(Color.parseColor("#ff000000"));
        }
        if (id == R.id.tv_add_picture && selectedAdapter != null) {
            // Returns the strip's full slot list, or opens the template screen with it first when
            // config.willPickerTemplates is set.
            if (selectedAdapter.getMediaList() != null) {
                if (config.willPickerTemplates) {
                    openActivityWithResult(selectedAdapter.getMediaList(),
                            ShowMediaNumTemplateActivity.class);
                } else {
                    onResult(selectedAdapter.getMediaList());
                }
            }
        }
        if (id == R.id.tv_clear) {
            // Clearing keeps the strip's length: each filled slot becomes null, e.g. [a, null, b]
            // becomes [null, null, null], so empty placeholders stay and the counts fall to zero.
            List<LocalMedia> list = selectedAdapter.getMediaList();
            for (int i = 0; i < list.size(); i++) {
                LocalMedia media = list.get(i);
                if (media != null) {
                    list.remove(i);
                    list.add(i, null);
                }
            }
            updateSelectedCount();
            selectedAdapter.notifyDataSetChanged();
        }
        if (id == R.id.tv_can_not_find) {
            // The "V1.4.3" text inside the tips string is coloured across its six characters.
            TipsDialog dialog = new TipsDialog(this);
            dialog.getTitleView().setText(getString(R.string.can_not_find_title));
            String tips = getString(R.string.can_not_find_tips);
            int indexV1_4_3 = tips.indexOf("V1.4.3");
            SpannableStringBuilder builder = new SpannableStringBuilder(tips);
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FF6868"));
            builder.setSpan(span, indexV1_4_3, indexV1_4_3 + 6,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            dialog.getTipsView().setText(builder);
            dialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        StatusBarHelper.setStatusBarStyle(this);
        // Registered here and removed in onDestroy.
        if (!RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().register(this);
        }
        permissionHelper = new PermissionRequester(this);
        // Read before initView, which decides from it where the selected strip's starting list
        // comes from.
        hasPreselected = getIntent().getBooleanExtra("hasSelect", false);
        if (config.camera) {
            if (savedInstanceState == null) {
                permissionHelper.request(Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            onTakePhoto();
                        } else {
                            ToastUtils.showToast(getString(R.string.picture_camera));
                            closeActivity();
                        }
                    }


                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.picture_empty);
        } else {
            setContentView(R.layout.activity_mult_picture_selector);
            initView(savedInstanceState);
            if (!TextUtils.isEmpty(config.bgJsonName)) {
                initBackgroundView();
            }
            // Opens on the background tab; the catch covers the case without bgJsonName, where
            // initBackgroundView was skipped and these views are null.
            if (config.isFirstDiy) {
                try {
                    backgroundView.setVisibility(View.VISIBLE);
                    albumIcon.setSelected(false);
                    albumText.setTextColor(Color.parseColor("#ff999999"));
                    backgroundIcon.setSelected(true);
                    backgroundText.setTextColor(Color.parseColor("#ff000000"));
                } catch (Exception ignore) {
                }
            }
        }
        // Receives EventEntity and ScaleTask events on the main thread until onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (RxBus.getDefault().isRegistered(this)) {
            RxBus.getDefault().unregister(this);
        }
        // Clears MediaSelectorSession, then stops polling and releases the player, so no posted
        // runnable reads a released player.
        MediaSelectorSession.getInstance().clear();
        if (animation != null) {
            animation.cancel();
            animation = null;
        }
        if (mediaPlayer != null && progressHandler != null) {
            progressHandler.removeCallbacks(progressRunnable);
            mediaPlayer.release();
            mediaPlayer = null;
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * 拍照
     */
    @Override
    public void onTakePhoto() {
        // Needs CAMERA: a configured selfCameraHandler takes over and the activity closes,
        // otherwise openCamera picks the capture type. A denial closes the activity only when
        // config.camera is set.
        permissionHelper.request(Manifest.permission.CAMERA).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean aBoolean) {
                if (aBoolean) {
                    PictureSelectionConfig.SelfCameraHandler selfCameraHandler = config.selfCameraHandler;
                    if (selfCameraHandler != null) {
                        selfCameraHandler.onSelfCameraHandler();
                        closeActivity();
                    } else {
                        openCamera();
                    }
                } else {
                    ToastUtils.showToast(getString(R.string.picture_camera));
                    if (config.camera) {
                        closeActivity();
                    }
                }
            }


            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }


    @Override
    public void onItemClick(int position) {
        // Rows of the choice popup: 0 takes a photo, 1 records a video, any other index does
        // nothing.
        switch (position) {
            case 0:
                captureImage();
                break;
            case 1:
                captureVideo();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(String folderName, List<LocalMedia> medias) {
        // The camera cell shows only when config.isCamera is set and the chosen folder is a camera
        // folder; the grid switches to that folder's list while mediaList keeps the list loaded at
        // start.
        boolean camera = ImageLoadUtils.isCameraFolder(folderName);
        gridAdapter.setShowCamera(config.isCamera && camera);
        titleView.setText(folderName);
        gridAdapter.setMedia(medias);
        folderPopWindow.dismiss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(ScaleTask event) {
        if (isDestroyed()) {
            return;
        }

        // Reacts only to background downloads: if the file matches the pending background's
        // original name, ignoring case, that background is returned at once, and in any case the
        // list refreshes to show the new file.
        if (((String) event.extra).equals("highlightback/")) {
            String name = event.filename;
            if (selectedBackImg != null
                    && selectedBackImg.original.equalsIgnoreCase(name)) {
                selectBackImg(selectedBackImg, true);
            }
            if (backgroundAdapter != null) {
                backgroundAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // gridAdapter is null when config.camera is set, because initView never ran, and
        // selectedAdapter is created alongside it, so this check guards the selectedAdapter call.
        if (gridAdapter != null) {
            PictureSelector.saveSelectorList(outState, selectedAdapter.getMediaList());
        }
    }
}
